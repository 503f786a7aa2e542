/*
 * Checked exception with a fixed message; WsdBasicErrorListener answers it with the rights-failure
 * dialog.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

/** ライセンス取得失敗で例外発生する。 */
public class AcquireRightsFailureException extends Exception {
    public AcquireRightsFailureException() {
        super("AcquireRightsFailure");
    }
}
