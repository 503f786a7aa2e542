package jp.co.ixnerex.drm.android.pub.exceptions;

import java.net.URI;

/** DCF ヘッダの取得に失敗した事を示す例外。 */
public class LoadDcfHeaderFailureException extends UriBasedException {
    /**
     * uri must not be null; the superclass throws NullPointerException for null.
     */
    public LoadDcfHeaderFailureException(URI uri, Throwable cause) {
        super(uri, "Failed to load DCF header for " + uri, cause);
    }

    /** 指定のコンテンツ URI が file スキームかの判定結果を取得する。 */
    public boolean isFileScheme() {
        String scheme = getUri().getScheme();

        // The match is case-sensitive, and a null scheme gives false.
        return "file".equals(scheme);
    }

    /** 指定のコンテンツ URI が http スキーム（http または https）かの判定結果を取得する。 */
    public boolean isHttpScheme() {
        String scheme = getUri().getScheme();

        // Only lowercase "http" and "https" match; "HTTP" or a null scheme gives false.
        if ("http".equals(scheme) || "https".equals(scheme))
            return true;
        else
            return false;
    }
}
