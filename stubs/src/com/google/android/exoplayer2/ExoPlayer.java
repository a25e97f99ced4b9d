/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A player of one media source.
 */
public interface ExoPlayer {
    /** Nothing prepared yet, or the player failed. */
    int STATE_IDLE = 1;
    /** Preparing: not able to play yet. */
    int STATE_BUFFERING = 2;
    /** Able to play at once. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    /**
     * Told of the player's changes on the thread that made the player.
     */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource);

    /**
     * Plays as soon as the player is ready when true, pauses when false.
     */
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void release();
}
