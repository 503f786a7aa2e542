/*
 * Encodes text for a URL query in the charset fixed at construction, so a space becomes "+" and
 * each other unsafe character becomes %XX escapes of its bytes.
 */
package jp.co.ixnerex.toolbox.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文字列をクエリ文字列へエンコードする方法の一つを表す。
 */
public class TbUrlEncoder {
    public static final TbUrlEncoder UTF8 = new TbUrlEncoder("UTF-8");

    public final String charset;

    public TbUrlEncoder(String charset) {
        super();
        this.charset = charset;
    }

    public String encode(String subject) {
        try {
            return URLEncoder.encode(subject, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
