/*
 * HttpException subtype that carries the numeric HTTP status beside its message; the code is fixed
 * at construction and read straight from the public field.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

import org.apache.http.HttpException;

/**
 * HTTP ステータスコードとメッセージを持つ例外。
 */
public class HttpStatusCodeException extends HttpException {
    /** HTTP ステータスコード（例：404） */
    public final int statusCode;

    public HttpStatusCodeException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
