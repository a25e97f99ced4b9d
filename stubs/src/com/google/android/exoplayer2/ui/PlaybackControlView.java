/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The playback controls shown over the video: a play/pause button. Shown, it hides itself after
 * a timeout.
 */
public class PlaybackControlView extends FrameLayout {

    /**
     * Told when the controls are shown or hidden.
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    /**
     * There is only a play/pause button here, unlike ExoPlayer's view, which also has a seek bar,
     * position and duration, and rewind, fast-forward, previous and next buttons.
     */
    private final ImageButton playPauseButton;
    private final Runnable hideAction = this::hide;
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(0);
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updatePlayPauseButton();
                hideAfterTimeout();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updatePlayPauseButton();
    }

    public void setPlayer(SimpleExoPlayer player) {
        // No listener is added to the player, unlike ExoPlayer's view. The icon changes only on a
        // click, show() or setPlayer(), not when playback ends or fails.
        this.player = player;
        updatePlayPauseButton();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            updatePlayPauseButton();
            if (visibilityListener != null)
                visibilityListener.onVisibilityChange(VISIBLE);
        }
        hideAfterTimeout();
    }

    public void hide() {
        removeCallbacks(hideAction);
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null)
                visibilityListener.onVisibilityChange(GONE);
        }
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        postDelayed(hideAction, DEFAULT_SHOW_TIMEOUT_MS);
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideAction);
    }
}
