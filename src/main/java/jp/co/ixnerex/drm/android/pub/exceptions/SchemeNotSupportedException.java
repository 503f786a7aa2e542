/*
 * URI-based exception whose message names the unsupported scheme and the full URI.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

import java.net.URI;

/** 未対応スキームの指定時に発生する例外。 */
public class SchemeNotSupportedException extends UriBasedException {
    public SchemeNotSupportedException(URI uri) {
        // A null URI throws NullPointerException here, while the message is built, before checkUri
        // in the base class runs.
        super(uri, "Scheme '" + uri.getScheme() + "' not supported: " + uri);
    }
}
