/*
 * Package-private base for exceptions tied to a URI; both constructors hand message (and cause) to
 * Exception, then reject a null URI, so getUri never returns null.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

import java.net.URI;

/**
 * URI に基づく例外。
 */
abstract class UriBasedException extends Exception {
    private final URI uri;

    protected UriBasedException(URI uri, String message) {
        super(message);

        this.uri = checkUri(uri);
    }

    protected UriBasedException(URI uri, String message, Throwable cause) {
        super(message, cause);

        this.uri = checkUri(uri);
    }

    private static URI checkUri(URI uri) {
        if (uri == null)
            throw new NullPointerException("URI cannot be null.");

        return uri;
    }

    public final URI getUri() {
        return uri;
    }
}
