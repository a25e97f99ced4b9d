/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

/**
 * A data source of http(s) URIs.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
