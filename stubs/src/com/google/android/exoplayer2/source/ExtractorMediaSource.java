/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * A media file at a URI, read through data sources of the given factory.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Told of an error reading the media, on the eventHandler's thread.
     */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * eventHandler and eventListener may be null: no load error is then reported but to the
     * player.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Called by the player when the media cannot be read.
     */
    public void notifyLoadError(final IOException error) {
        if (eventHandler != null && eventListener != null)
            eventHandler.post(() -> eventListener.onLoadError(error));
    }
}
