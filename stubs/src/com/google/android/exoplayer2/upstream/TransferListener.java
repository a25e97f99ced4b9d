/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Told of the transfers of a data source.
 */
public interface TransferListener<S> {
    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
