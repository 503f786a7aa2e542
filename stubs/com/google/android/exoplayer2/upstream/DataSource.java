/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): where media bytes come from. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
