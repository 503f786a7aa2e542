/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): a type only. */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
