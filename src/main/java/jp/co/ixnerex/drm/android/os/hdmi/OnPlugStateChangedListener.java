/*
 * Callback that receives the new HDMI plugged state after it changes.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

public interface OnPlugStateChangedListener {
    void onPlugStateChanged(boolean hdmiPlugged);
}
