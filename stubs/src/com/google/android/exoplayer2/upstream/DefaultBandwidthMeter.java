/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/**
 * Estimates the bandwidth from the transfers it is told of.
 */
public final class DefaultBandwidthMeter implements TransferListener<Object> {
    private long transferStartMs;
    private long transferBytes;
    private long bitrateEstimate = -1;

    public DefaultBandwidthMeter() {
    }

    /**
     * Bits per second of the last transfer, or -1 before one has ended.
     */
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        transferStartMs = SystemClock.elapsedRealtime();
        transferBytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        transferBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        if (elapsedMs > 0)
            bitrateEstimate = transferBytes * 8000 / elapsedMs;
    }
}
