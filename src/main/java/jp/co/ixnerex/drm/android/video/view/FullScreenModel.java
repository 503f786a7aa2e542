/*
 * Holds one full-screen mode flag that callers can read and set.
 */
package jp.co.ixnerex.drm.android.video.view;

public interface FullScreenModel {
    boolean isFullScreenMode();
    void setFullScreenMode(boolean fullScreen);
}
