/*
 * IOException for bad DCF data; wrapping another exception keeps only its message, not the cause.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import java.io.IOException;

public class DcfException extends IOException {
    DcfException() {
        super();
    }

    DcfException(String msg) {
        super(msg);
    }

    DcfException(Exception x) {
        super(x.getMessage());
    }
}
