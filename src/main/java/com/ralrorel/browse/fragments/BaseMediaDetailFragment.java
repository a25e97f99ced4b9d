/*
 * Base screen for showing one media asset full-screen. onCreate reads the asset browser from the
 * arguments, records the usable screen size and builds a Picasso instance from the injected
 * builder. The fragment is itself the Picasso Target: onPrepareLoad shows the spinner, and
 * onBitmapLoaded or onBitmapFailed hides it and reveals the image or a placeholder. Subclasses
 * supply the layout and image URI. setupViews must run before loadImage, because the target
 * callbacks use the views it binds. Tapping the image asks the host activity whether toolbars are
 * shown, and hides or shows the system UI to match.
 */
package com.ralrorel.browse.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.ui.base.BaseFragment;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.engine.tools.MetadataTools;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PicassoBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

public abstract class BaseMediaDetailFragment extends BaseFragment implements Target {

    /**
     * Implemented by the host activity: whether its toolbars are shown now.
     */
    public interface OnMediaDetailListener {
        boolean getToolbarsVisibility();
    }

    private static final String LOG_TAG = BaseMediaDetailFragment.class.getName();

    /**
     * Set in onAttach, where a host that does not implement OnMediaDetailListener is rejected.
     * toggleToolbarsVisibility dereferences it without a null check.
     */
    private OnMediaDetailListener mCallback;

    private ProgressBar mSpinner;

    private ImageView mImageView;

    @Inject
    PicassoBuilder mPicassoBuilder;

    /**
     * Filled lazily by getAssetBrowser from the "asset_browser" argument.
     */
    private AndroidPhotoAssetBrowser mAssetBrowser;
    private Picasso mPicasso;
    /**
     * Usable screen size taken in onCreate. It is the upper bound for every decoded image in
     * loadImage.
     */
    private int mTargetWidth;
    private int mTargetHeight;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Injection must come before the builder is used a few lines below.
        AppContextHolder.getComponent().inject(this);
        // Called for its side effect: a missing "asset_browser" argument fails here in onCreate
        // with IllegalArgumentException, not later during a load.
        getAssetBrowser();

        Point usableScreenSize = AppHelper.getAppUsableScreenSize(getActivity());
        mTargetWidth = usableScreenSize.x;
        mTargetHeight = usableScreenSize.y;

        mPicasso = mPicassoBuilder.newPicassoInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);
        setupViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mPicassoBuilder.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels any request still aimed at this Target, so its callbacks do not run against
        // views that are being destroyed.
        mPicasso.cancelRequest(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnMediaDetailListener) context;
        } catch (ClassCastException ignored) {
            // Rethrows the cast failure with a message naming the context and the interface it
            // lacks.
            throw new ClassCastException(context.toString() + " must implement " + OnMediaDetailListener.class.getSimpleName());
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        mSpinner.setVisibility(View.GONE);
        mImageView.setImageBitmap(bitmap);
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        mSpinner.setVisibility(View.GONE);
        // Ignores the drawable argument and always uses the placeholder; loadImage also calls this
        // with null.
        mImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_photo_placeholder, null));
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        mSpinner.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
    }

    protected void loadImage() {
        try {
            // A null or empty URI shows the placeholder directly, without calling Picasso.
            if (TextUtils.isEmpty(getImageUri())) {
                onBitmapFailed(null);
            }
            else {
                // The Exif orientation comes from the asset's metadata and is converted to degrees
                // for rotate. A NativeBrowseException here skips the load entirely.
                int orientation = MetadataTools.getExifOrientationFromMeta(mAssetBrowser.GetMetadata());

                // onlyScaleDown with centerInside shrinks large images to fit the screen and keeps
                // their aspect ratio, but never enlarges small ones. For example, 4000x3000 on a
                // 1080x1920 screen scales by min(0.27, 0.64), giving 1080x810.
                mPicasso.load(getImageUri())
                        .resize(mTargetWidth, mTargetHeight)
                        .onlyScaleDown()
                        .centerInside()
                        .rotate(MediaTools.getDegreesOrientation(orientation))
                        .into(this);
            }
        }
        catch (NativeBrowseException e) {
            // A metadata failure shows the placeholder, as a failed load does.
            LogUtils.e(LOG_TAG, String.format("Get data from asset browses failed: %s", e.getMessage()), e);
            onBitmapFailed(null);
        }
    }

    /**
     * Derived classes should fill this method with needed initialization.
     */
    protected void setupViews(View view) {
        // Both views start hidden; onPrepareLoad later reveals the spinner.
        mSpinner = (ProgressBar) view.findViewById(R.id.progress);
        mSpinner.setVisibility(View.GONE);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mImageView.setVisibility(View.GONE);
        mImageView.setOnClickListener(imageView -> toggleToolbarsVisibility());
    }

    /**
     * Inflated by onCreateView; the layout must contain the progress and image ids bound in
     * setupViews.
     */
    protected abstract int getLayoutResId();
    /**
     * Read at each loadImage call; null or empty leads to the placeholder.
     */
    protected abstract String getImageUri();

    public ProgressBar getSpinner() {
        return mSpinner;
    }

    public void hideSystemUI() {
        // Only a visible fragment changes the activity's system UI.
        if (isVisible()) {
            AppHelper.hideSystemUI(getActivity());
        }
    }

    public void showSystemUI() {
        if (isVisible()) {
            AppHelper.showSystemUI(getActivity());
        }
    }

    public void toggleToolbarsVisibility() {
        // Toolbars currently shown leads to hiding the system UI; otherwise it is shown.
        if (mCallback.getToolbarsVisibility()) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    public AndroidPhotoAssetBrowser getAssetBrowser() {
        if (mAssetBrowser == null) {
            mAssetBrowser = (AndroidPhotoAssetBrowser) getArguments().getSerializable("asset_browser");
            if (mAssetBrowser == null) {
                throw new IllegalArgumentException("asset_browser must be set!");
            }
        }
        return mAssetBrowser;
    }

    public OkHttpClient getOkHttpClient() {
        return mPicassoBuilder.getOkHttpClient();
    }
}
