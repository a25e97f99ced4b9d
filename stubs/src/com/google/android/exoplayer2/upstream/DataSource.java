/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Reads the data of a URI: open, read until -1, close.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Opens the data at dataSpec; returns the number of bytes from its position to its end, or -1
     * when not known.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes into buffer; returns the number read, or -1 at the end.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
