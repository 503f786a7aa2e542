/*
 * Decodes URL-encoded text, turning "+" into a space and %XX escapes into bytes read in the
 * charset fixed at construction; UTF8 is a shared instance.
 */
package jp.co.ixnerex.toolbox.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * クエリ文字列を文字列へデコードする方法の一つを表す。
 */
public class TbUrlDecoder {
    public static final TbUrlDecoder UTF8 = new TbUrlDecoder("UTF-8");

    public final String charset;

    public TbUrlDecoder(String charset) {
        super();
        this.charset = charset;
    }

    public String decode(String query) {
        try {
            return URLDecoder.decode(query, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
