/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays an ExtractorMediaSource with an android.media.MediaPlayer, which reads the media's bytes
 * through a data source of the source's factory (so http(s) media goes through the app's HTTP
 * client). Listeners are told on the thread that made the player.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler();
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private ExtractorMediaSource source;
    private SurfaceHolder surfaceHolder;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);
        }
    };
    private boolean playWhenReady;
    private boolean prepared;
    private int playbackState = STATE_IDLE;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts preparing the source; the player becomes STATE_READY (and plays when it should)
     * once MediaPlayer has prepared it.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        // Only ExtractorMediaSource is accepted: any other MediaSource fails this cast with
        // ClassCastException, unlike ExoPlayer, which prepares any MediaSource.
        source = (ExtractorMediaSource) mediaSource;
        mediaPlayer = new MediaPlayer();
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
            mediaPlayer.setDisplay(surfaceHolder);
        final MediaPlayer player = mediaPlayer;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer)
                return;
            prepared = true;
            if (playWhenReady)
                mp.start();
            setPlaybackState(STATE_READY);
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer)
                setPlaybackState(STATE_ENDED);
        });
        // The media's bytes reach android.media.MediaPlayer through a MediaDataSource backed by
        // the source's DataSource, instead of going through ExoPlayer's own extractors and
        // renderers. Which formats play therefore depends on MediaPlayer.
        final SourceInput input = new SourceInput(source.dataSourceFactory.createDataSource(), source.uri);
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                // A failed read of the media is the source's error, anything else the renderer's.
                IOException readError = input.getReadError();
                if (readError != null) {
                    fail(ExoPlaybackException.createForSource(readError));
                } else {
                    fail(ExoPlaybackException.createForRenderer(
                            new IllegalStateException("MediaPlayer error " + what + "/" + extra)));
                }
            }
            return true;
        });
        setPlaybackState(STATE_BUFFERING);
        try {
            player.setDataSource(input);
            player.prepareAsync();
        } catch (RuntimeException e) {
            postFailure(ExoPlaybackException.createForRenderer(e));
        }
    }

    /**
     * Reported after the call, so listeners added right after prepare() hear of it.
     */
    private void postFailure(final ExoPlaybackException error) {
        final MediaPlayer failed = mediaPlayer;
        handler.post(() -> {
            if (failed == mediaPlayer)
                fail(error);
        });
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        for (EventListener listener : listeners)
            listener.onPlayerError(error);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            if (playWhenReady) {
                // Unlike ExoPlayer, which stays ended until a seek, asking to play in STATE_ENDED
                // here rewinds to 0, plays again and reports STATE_READY.
                if (playbackState == STATE_ENDED)
                    mediaPlayer.seekTo(0);
                mediaPlayer.start();
                playbackState = STATE_READY;
            } else {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Where the video is drawn; null for nowhere.
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null)
            surfaceHolder.removeCallback(surfaceCallback);
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
            if (mediaPlayer != null && holder.getSurface() != null && holder.getSurface().isValid())
                mediaPlayer.setDisplay(holder);
        } else if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void release() {
        setVideoSurfaceHolder(null);
        releaseMediaPlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    /**
     * MediaPlayer's random access to the media, served by a data source: reopened at the asked
     * position whenever the reads are not sequential.
     */
    private static final class SourceInput extends MediaDataSource {
        private final DataSource dataSource;
        private final android.net.Uri uri;
        /** Position of the open data source, -1 while closed. */
        private long position = -1;
        private long size = -1;
        private boolean sizeKnown;
        private IOException readError;

        SourceInput(DataSource dataSource, android.net.Uri uri) {
            this.dataSource = dataSource;
            this.uri = uri;
        }

        private void openAt(long at) throws IOException {
            if (position >= 0)
                dataSource.close();
            position = -1;
            long remaining = dataSource.open(new DataSpec(uri, at));
            position = at;
            if (!sizeKnown && remaining >= 0) {
                size = at + remaining;
                sizeKnown = true;
            }
        }

        synchronized IOException getReadError() {
            return readError;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int length) throws IOException {
            try {
                if (sizeKnown && at >= size)
                    return -1;
                if (position != at)
                    openAt(at);
                if (length == 0)
                    return 0;
                int read = dataSource.read(buffer, offset, length);
                if (read > 0)
                    position += read;
                return read;
            } catch (IOException e) {
                readError = e;
                throw e;
            }
        }

        @Override
        public synchronized long getSize() throws IOException {
            try {
                if (!sizeKnown && position < 0)
                    openAt(0);
                return size;
            } catch (IOException e) {
                readError = e;
                throw e;
            }
        }

        @Override
        public synchronized void close() throws IOException {
            if (position >= 0)
                dataSource.close();
            position = -1;
        }
    }
}
