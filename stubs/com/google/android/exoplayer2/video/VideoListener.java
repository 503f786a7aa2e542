/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): hears the video size and the first frame. */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}
