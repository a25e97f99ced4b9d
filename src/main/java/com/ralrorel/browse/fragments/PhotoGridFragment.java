/*
 * Shows photo or video thumbnails in a grid. onCreate reads the device browser and the set of
 * resource kinds, injects the Picasso builder and publishes itself in sInstance. onCreateView
 * starts a background browse, and finishBrowse sorts the result, builds the grid adapter and
 * either offers restore or shows the empty view. Tapping a photo opens the pager at its index;
 * other kinds open a single-item detail screen. Long presses, and taps in restore mode, toggle
 * selection and keep the host's popup title and selection menu in step. onDestroy cancels the
 * load, releases Picasso, disposes unselected photos and clears sInstance.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.ImagesViewActivity;
import com.ralrorel.acronistrueimage.MediaDetailBrowseActivity;
import com.ralrorel.acronistrueimage.RestoreSelectable;
import com.ralrorel.adapters.BaseBrowseSelectAdapter;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.PhotoBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ObjectUtils;
import com.ralrorel.utils.PicassoBuilder;
import com.ralrorel.utils.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

/**
 * Provides grid for displaying photo thumbnails
 */
public class PhotoGridFragment extends Fragment implements RestoreSelectable, BaseBrowseAsyncResponse<PhotoItem> {

                  /**
                   * Null until finishBrowse runs; setRestoreMode, selectAll, getSelectedItems and
                   * isRestorePossible dereference it, so they need the browse to have finished
                   * first.
                   */
                  PhotoGridAdapter mAdapter;
    /**
     * Set in onCreate and cleared in onDestroy; ImagesViewFragment reads the grid's items through
     * it, so the pager pages over the same sorted list.
     */
    public static PhotoGridFragment        sInstance;
    /**
     * Static so the static view holder can read it; the pixel size of thumbnail_width is used for
     * both width and height, so thumbnails are square.
     */
    static        int                      THUMBNAIL_SIZE;
    /**
     * Static and shared by every instance, so the most recently created grid overwrites it;
     * holders use it to choose the placeholder, and finishBrowse uses it to choose the empty icon.
     */
    static        HashSet<ProviderItem> mResourceKindSet;
    /**
     * Filled by register() in onCreate; each adapter takes a Picasso instance from it, and
     * onDestroy releases it.
     */
    @Inject
          PicassoBuilder           mPicassoBuilder;
    /**
     * Kept so onDestroy can cancel the load.
     */
    private		  PhotoBrowseAsyncTask	photoBrowseTask;
    private       GridView                 mGrid;
    private       ProgressBar              mSpinner;
    private       ViewGroup                mEmptyLayout;
    private       ImageView                mEmptyIcon;
    private       AndroidDeviceBrowser     mDeviceBrowser;

    public static PhotoGridFragment newInstance(HashSet<ProviderItem> source, AndroidDeviceBrowser deviceBrowser) {
        PhotoGridFragment photoGridFragment = new PhotoGridFragment();
        Bundle            args              = new Bundle();
        args.putSerializable("resource_kind_set", source);
        args.putSerializable("device_browser", deviceBrowser);
        photoGridFragment.setArguments(args);
        return photoGridFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before finishBrowse builds the adapter, which reads mPicassoBuilder.
        AppContextHolder.getComponent().register(this);

        Bundle bundle = getArguments();
        mDeviceBrowser = (AndroidDeviceBrowser) bundle.getSerializable("device_browser");
        mResourceKindSet = (HashSet<ProviderItem>) bundle.getSerializable("resource_kind_set");

        // The dimension is converted to pixels for the current display density before any
        // thumbnail is requested.
        THUMBNAIL_SIZE = getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photos_fragment, container, false);

        mEmptyLayout = (ViewGroup) v.findViewById(android.R.id.empty);
        // The empty view stays hidden and the spinner stays visible until finishBrowse knows
        // whether anything was found.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyIcon = (ImageView) mEmptyLayout.findViewById(R.id.empty_icon);

        mSpinner = (ProgressBar) v.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.VISIBLE);

        mGrid = (GridView) v.findViewById(R.id.gridView);

        // The load starts in onCreateView, so every view recreation starts a new browse with the
        // same kind set and device browser.
        photoBrowseTask = new PhotoBrowseAsyncTask(this, mResourceKindSet);
        photoBrowseTask.Execute(mDeviceBrowser);

        return v;
    }

    @Override
    public void onProgress(PhotoItem progress) {
    }

    @Override
    public void finishBrowse(List resultList, Class clz) {
        @SuppressWarnings ("unchecked") List<PhotoItem> photoItems = (List<PhotoItem>) resultList;

        // Sorted in place in descending order (rhs first); the image pager uses this same order
        // because it reads the list back through getItems.
        Collections.sort(photoItems, (Comparator<PhotoItem>) (lhs, rhs) -> ObjectUtils.compare(rhs, lhs));

        mAdapter = new PhotoGridAdapter(this, photoItems);
        // With results, restore is offered; with none, the empty view shows the icon of the first
        // kind in the set, and for more than one kind HashSet iteration order decides which one
        // that is.
        if (mAdapter.getCount() > 0) {
            getBaseActivity().showRestoreButton();
        }
        else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyIcon.setImageResource(ProviderItem.getProviderEmptyDrawable(
                    mResourceKindSet.iterator().next()));
        }
        mGrid.setAdapter(mAdapter);
        // The spinner hides in both cases, once the adapter is in place.
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

		// The task is null only if onCreateView never ran.
		if (photoBrowseTask != null)
			photoBrowseTask.cancel(true);

        mPicassoBuilder.release();
        // Only unselected items have their photos disposed; selected ones keep theirs.
        disposePhotoAdapter();

        sInstance = null;
    }

    @Override
    public void setRestoreMode(boolean isRestoreMode) {
        // The activity is switched first; the popup title is set only on entering restore mode,
        // and the cells are then redrawn with the adapter's new mode.
        getBaseActivity().setRestoreMode(isRestoreMode);
        if (isRestoreMode)
            setPopupMenuTitle();
        mAdapter.setRestoreMode(isRestoreMode);
        // Leaving restore mode drops the selection: the cells are redrawn without their marks.
        mAdapter.notifyDataSetChanged();
    }

    public boolean isRestore() {
        // False before results arrive, so cell taps go to the detail screens until a selection
        // exists.
        return mAdapter != null && mAdapter.isRestore();
    }

    @Override
    public void selectAll() {
        // The title is refreshed after selecting everything so it shows the new count.
        mAdapter.selectAll();
        setPopupMenuTitle();
    }

    @Override
    public HashMap getSelectedItems() {
        return mAdapter.getSelectedItems();
    }

    @Override
    public boolean isRestorePossible() {
        return mAdapter.isRestorePossible();
    }

    final BrowseActivity getBaseActivity() {
        return ((BrowseActivity) getActivity());
    }

    final void setPopupMenuTitle() {
        // The popup title is derived from the adapter's current selected-item count.
        getBaseActivity().setPopupTitle(AppHelper.getSelectedTitle(mAdapter.getSelectedItemsCount()));
    }

    /**
     * The grid index equals the pager's page index, because the pager reads this same sorted list
     * through getItems.
     */
    void showDetail(int position) {
        Intent intent = new Intent(getActivity(), ImagesViewActivity.class);
        intent.putExtra("device_browser", mDeviceBrowser);
        intent.putExtra(ImagesViewActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }

    /**
     * Used for non-photo kinds; the detail screen receives the item's ids, kind name, asset
     * browser and display name, in a new task.
     */
    void showDetail(PhotoItem photoItem) {
        Intent intent = new Intent(getActivity(), MediaDetailBrowseActivity.class);
        intent.putExtra("device_browser", mDeviceBrowser);
        intent.putExtra("source_id", photoItem.getSourceID());
        intent.putExtra("item_id", photoItem.getItemID());
        intent.putExtra("source_kind", photoItem.getProviderItem().name());
        intent.putExtra("asset_browser", photoItem.getAssetBrowser());
        intent.putExtra("photo_title", photoItem.getDisplayName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    public List getItems() {
        // Returns an empty list rather than null before results, so the pager then builds zero
        // pages.
        return mAdapter != null ? mAdapter.getListItems() : Collections.emptyList();
    }

    private void disposePhotoAdapter() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PhotoItem photoItem = (PhotoItem) mAdapter.getItem(i);
                if (!photoItem.isSelected()) {
                    photoItem.disposePhoto();
                }
            }
        }
    }

    /**
     * Each adapter builds its own Picasso instance from the injected builder, and its holders
     * share it.
     */
    static class PhotoGridAdapter extends BaseBrowseSelectAdapter {
        private final PhotoGridFragment mGridFragment;
        private final Picasso mPicasso;

        PhotoGridAdapter(PhotoGridFragment gridFragment, List<PhotoItem> items) {
            super(gridFragment.getActivity(), items, false);

            mGridFragment = gridFragment;
            // Depends on onCreate having injected mPicassoBuilder.
            mPicasso = mGridFragment.mPicassoBuilder.newPicassoInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder;
            // A new cell gets its holder stored as the view tag; a recycled cell reuses its holder
            // and is only rebound with setItem.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.photo_item, parent, false);
                holder = new PhotoViewHolder(convertView, mGridFragment, mPicasso);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder)convertView.getTag();
            }
            PhotoItem item = (PhotoItem)getItem(position);
            holder.setItem(item, position);
            return convertView;
        }
    }

    /**
     * Binds one grid cell to whatever item and position setItem last gave it; the click handlers
     * read mPhotoItem and mPosition when clicked, so they follow recycling.
     */
    static class PhotoViewHolder {
        private final ImageView      mImage;
        private final View           mImageForeground;
        private final ImageView      mImageCheck;
        private final FrameLayout    mLayout;
        private final PhotoGridFragment  mGridFragment;
        private final Picasso mPicasso;

        private PhotoItem mPhotoItem;
        private int       mPosition;

        PhotoViewHolder(View view, PhotoGridFragment fragment, Picasso picasso) {
            mGridFragment = fragment;

            mImage = (ImageView)view.findViewById(R.id.image);
            mImageForeground = view.findViewById(R.id.image_foreground);
            mImageCheck = (ImageView)view.findViewById(R.id.image_check);
            // The check mark is tinted once per new cell, not on every bind.
            UIHelper.colorDrawable(mImageCheck.getDrawable(), R.color.accent);
            mLayout = (FrameLayout)view.findViewById(R.id.selectableItem);
            mLayout.setOnClickListener(v -> {
                // In restore mode a tap toggles selection; otherwise PHOTOS items open the pager
                // at this position and every other kind opens the single-item detail screen.
                if (mGridFragment.isRestore()) {
                    toggleItemSelection();
                } else {
                    if (mPhotoItem.getProviderItem() == ProviderItem.PHOTOS) {
                        mGridFragment.showDetail(mPosition);
                    }
                    else {
                        mGridFragment.showDetail(mPhotoItem);
                    }
                }
            });
            mLayout.setOnLongClickListener(v -> {
                boolean longClickInvoked = false;
                // A long press counts only after results have loaded and outside restore mode: it
                // enters selection mode, selects this item and returns true to consume the event.
                if (mGridFragment.mAdapter != null && !mGridFragment.isRestore()) {
                    BrowseActivity activity = mGridFragment.getBaseActivity();
                    activity.enterSelectionMode();
                    toggleItemSelection();
                    longClickInvoked = true;
                }
                return longClickInvoked;
            });

            mPicasso = picasso;
        }

        private void toggleItemSelection() {
            // After the toggle, the count title and the host menu are refreshed, and only this
            // cell's overlay is redrawn.
            mGridFragment.mAdapter.toggleItem(mPhotoItem);
            mGridFragment.setPopupMenuTitle();
            BrowseActivity activity = mGridFragment.getBaseActivity();
            activity.updateSelectionMenu();

            updateView();
        }

        void setItem(PhotoItem item, int pos) {
            mPosition = pos;
            mPhotoItem = item;

            // Updated first, so a recycled cell shows the new item's selection state before its
            // image loads.
            updateView();

            // Whenever the kind set includes VIDEOS, every cell uses the video placeholder, even
            // for photo items in a mixed set.
            int placeHolderId = PhotoGridFragment.mResourceKindSet.contains(ProviderItem.VIDEOS) ?
                    R.drawable.ic_video_placeholder : R.drawable.ic_photo_placeholder;
            Drawable placeholderDrawable = ContextCompat.getDrawable(mGridFragment.getActivity(), placeHolderId);
            UIHelper.colorDrawable(placeholderDrawable, R.color.primary);
            String uri = mPhotoItem.getThumbnailUri();
            // A null or empty URI shows the tinted placeholder without starting a load.
            if (TextUtils.isEmpty(uri)) {
                mImage.setImageDrawable(placeholderDrawable);
            } else {
                // The image is resized to THUMBNAIL_SIZE square, center-cropped and rotated by the
                // degrees derived from the item's orientation; the placeholder shows until it
                // arrives.
                mPicasso
                        .load(uri)
                        .placeholder(placeholderDrawable).resize(PhotoGridFragment.THUMBNAIL_SIZE, PhotoGridFragment.THUMBNAIL_SIZE)
                        .centerCrop()
                        .rotate(MediaTools.getDegreesOrientation(item.getOrientation()))
                        .into(mImage);
            }
        }

        private void updateView() {
            // The dim foreground and the check mark are always shown or hidden together, tracking
            // isSelected().
            mImageForeground.setVisibility((mPhotoItem.isSelected() ? View.VISIBLE : View.GONE));
            mImageCheck.setVisibility(mImageForeground.getVisibility());
        }
    }
}
