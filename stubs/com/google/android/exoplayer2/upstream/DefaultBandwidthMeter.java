/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): counts the bytes that loads transferred. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long bytes;

    @Override
    public synchronized void onBytesTransferred(int bytes) {
        this.bytes += bytes;
    }
}
