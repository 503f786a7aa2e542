/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): a decoder's name. */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecInfo {
    public final String name;

    MediaCodecInfo(String name) {
        this.name = name;
    }
}
