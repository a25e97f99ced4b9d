/*
 * Plays one video asset with ExoPlayer inside a media detail screen and falls back to the asset's
 * thumbnail while no player exists. The lifecycle callbacks create and release the player at
 * points that depend on the API level. initializePlayer reads the content URI from the asset
 * browser, builds an extractor source that loads network URIs over OkHttp, and starts playback at
 * once. updateViews picks the player view or the thumbnail by whether mPlayer is null, and runs
 * when the thumbnail loads, on each player state change and after an error.
 */
package com.ralrorel.browse.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ralrorel.abc.R;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.http.OkHttpDataSourceFactory;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.LogUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

public class
VideoDetailFragment
extends BaseMediaDetailFragment {
    static final String
    LOG_TAG = VideoDetailFragment.class.getName();

    private SimpleExoPlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    /**
     * Created in onCreate on the thread running that callback and passed to the track selector, so
     * initializePlayer needs onCreate to have run first.
     */
    private Handler mMainHandler;

    private View mImageContainer;
    /**
     * Shared by every instance and passed to both the default and the OkHttp data source
     * factories, so both report into one bandwidth estimate.
     */
    private static final DefaultBandwidthMeter
    BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Set by a touch-down on the container and cleared after each controller visibility change, so
     * only a hide that follows a touch brings the system bars back.
     */
    private boolean needShowToolbars;

    @Override
    protected int
    getLayoutResId() {
        return R.layout.fragment_video_detail;
    }

    @Override
    protected String
    getImageUri() {
        return getAssetBrowser().GetThumbnailUri();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API levels above 23 the player lives from onStart to onStop; at 23 and below it lives
        // from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also makes a new player on newer API levels when none exists, for example
        // after onPlayerError released it while the fragment stayed started.
        if ((Util.SDK_INT <= 23 || mPlayer == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        super.onBitmapLoaded(bitmap, from);
        // Picks the views again once the thumbnail is loaded; with no player, this is the point
        // where the thumbnail becomes visible.
        updateViews();
    }

    @Override
    protected void
    setupViews(View rootView) {
        super.setupViews(rootView);

        rootView.findViewById(R.id.container).setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                needShowToolbars = true;
            // Returning false leaves the event unconsumed, so the player view still receives the
            // touch.
            return false;
        });

        mPlayerView = (SimpleExoPlayerView) rootView.findViewById(R.id.player_container);
        mPlayerView.setVisibility(View.GONE);
        // A shown controller hides the system UI. A hidden controller shows it again only when a
        // touch caused the hide, so a timeout hide leaves the bars hidden.
        mPlayerView.setControllerVisibilityListener(visibility -> {
            if (visibility == View.VISIBLE) {
                hideSystemUI();
            } else {
                if (needShowToolbars) {
                    showSystemUI();
                }
            }
            needShowToolbars = false;
        });
        mImageContainer = rootView.findViewById(R.id.image_container);
        mImageContainer.setVisibility(View.GONE);
        mImageContainer.setOnClickListener(v -> toggleToolbarsVisibility());
    }

    final void
    updateViews() {
        // The spinner that initializePlayer shows is hidden on every call, whichever view is
        // chosen.
        getSpinner().setVisibility(View.GONE);
        if (mPlayer != null) {
            mImageContainer.setVisibility(View.GONE);
            mPlayerView.setVisibility(View.VISIBLE);
        } else {
            mImageContainer.setVisibility(View.VISIBLE);
            mPlayerView.setVisibility(View.GONE);
        }
    }

    private void
    initializePlayer() {
        // A call while a player exists does nothing, so onStart and onResume may both call this.
        if (mPlayer == null) {
            String mediaUri = null;
            // A NativeBrowseException is logged and leaves mediaUri null. In that case no player
            // is made, the spinner is not shown and updateViews keeps the thumbnail.
            try {
                mediaUri = getAssetBrowser().GetContentUri();
            } catch (NativeBrowseException e) {
                LogUtils.e(LOG_TAG, "Get data from asset browses failed", e);
            }
            if (mediaUri != null) {
                getSpinner().setVisibility(View.VISIBLE);

                TrackSelector trackSelector = new DefaultTrackSelector(mMainHandler);


                mPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector, new DefaultLoadControl());
                MediaSource mediaSource = buildMediaSource(mediaUri);
                mPlayer.prepare(mediaSource);
                // Playback begins as soon as the source is ready, without any user action.
                mPlayer.setPlayWhenReady(true);

                mPlayer.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void
                    onTimelineChanged( Timeline timeline, Object manifest ) {}

                    @Override
                    public void
                    onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

                    @Override
                    public void
                    onLoadingChanged(boolean isLoading) {}

                    @Override
                    public void
                    onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        updateViews();
                    }

                    @Override
                    public void
                    onRepeatModeChanged(int repeatMode) {}

                    @Override
                    public void
                    onPlayerError(ExoPlaybackException error) {
                        // Sets mPlayer to null, so a later onResume creates a new player; until then
                        // the thumbnail shows instead of the empty player.
                        releasePlayer();
                        updateViews();
                    }

                    @Override
                    public void
                    onPositionDiscontinuity() {}

                    @Override
                    public void
                    onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
                });

                mPlayerView.setPlayer(mPlayer);
            }
        }
    }

    final void
    releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void
    toggleToolbarsVisibility() {
        // Without a player, a tap on the thumbnail always shows the system bars instead of
        // toggling them.
        if (mPlayer == null) {
            showSystemUI();
        } else {
            super.toggleToolbarsVisibility();
        }
    }

    private MediaSource
    buildMediaSource(String uri) {
        DataSource.Factory dataSourceFactory = buildDataSourceFactory();
        // The null event handler and listener mean the source reports no load events, and the
        // default extractors detect the container format from the stream.
        return new ExtractorMediaSource(Uri.parse(uri), dataSourceFactory, new DefaultExtractorsFactory(), null, null);
    }

    private DataSource.Factory
    buildDataSourceFactory() {
        // Local, asset and content URIs are read directly, while http and https URIs go through
        // the OkHttp factory below.
        return new DefaultDataSourceFactory(getActivity(), BANDWIDTH_METER, buildHttpDataSourceFactory());
    }

    private HttpDataSource.Factory
    buildHttpDataSourceFactory() {
        // Requests use the shared client from getOkHttpClient and carry the device user agent.
        return new OkHttpDataSourceFactory(getOkHttpClient(), DeviceUtils.getUserAgent(), BANDWIDTH_METER);
    }
}
