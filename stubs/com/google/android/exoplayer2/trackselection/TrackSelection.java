/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): a type only; no track is selected. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
