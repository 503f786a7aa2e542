/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): keeps its factory; selects nothing. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    final TrackSelection.Factory factory;

    public DefaultTrackSelector(TrackSelection.Factory factory) {
        this.factory = factory;
    }
}
