/*
 * Checked exception with a fixed message; WsdBasicErrorListener answers it by pausing playback
 * where it can and showing a dialog.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

/** HDMI 出力が禁止されている事を通知する例外。 */
public class HdmiOutputForbiddenException extends Exception {
    public HdmiOutputForbiddenException() {
        super("HDMI output forbidden.");
    }
}
