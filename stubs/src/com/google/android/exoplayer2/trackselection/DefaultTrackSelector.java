/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

/**
 * Plays the default tracks (MediaPlayer's choice here). The early ExoPlayer 2 form, with a handler
 * for its events.
 */
public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Handler eventHandler) {
    }
}
