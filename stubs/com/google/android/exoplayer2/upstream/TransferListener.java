/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): hears how many bytes a load transferred. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    void onBytesTransferred(int bytes);
}
