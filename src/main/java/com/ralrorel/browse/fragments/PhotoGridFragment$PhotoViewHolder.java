package com.ralrorel.browse.fragments;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.utils.UIHelper;
import com.squareup.picasso.Picasso;

/**
 * One grid cell. As the cell is recycled, mPhotoItem and mPosition change, and the listeners read
 * them at click time.
 */
class PhotoGridFragment$PhotoViewHolder {
    private final ImageView      mImage;
    private final View           mImageForeground;
    private final ImageView      mImageCheck;
    private final FrameLayout    mLayout;
    private final PhotoGridFragment  mGridFragment;
    private final Picasso mPicasso;

    private PhotoItem mPhotoItem;
    private int       mPosition;

    PhotoGridFragment$PhotoViewHolder(View view, PhotoGridFragment fragment, Picasso picasso) {
        mGridFragment = fragment;

        mImage = (ImageView)view.findViewById(R.id.image);
        mImageForeground = view.findViewById(R.id.image_foreground);
        mImageCheck = (ImageView)view.findViewById(R.id.image_check);
        UIHelper.colorDrawable(mImageCheck.getDrawable(), R.color.accent);
        mLayout = (FrameLayout)view.findViewById(R.id.selectableItem);
        mLayout.setOnClickListener(v -> {
            // Restore mode toggles selection. Otherwise PHOTOS open the pager by position and
            // other kinds open a detail screen.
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
            // Works only after loading has finished and outside restore mode. It enters selection
            // mode, then selects this item.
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
        mGridFragment.mAdapter.toggleItem(mPhotoItem);
        mGridFragment.setPopupMenuTitle();
        BrowseActivity activity = mGridFragment.getBaseActivity();
        activity.updateSelectionMenu();

        // Redraws the overlay so that the cell matches the new selection state.
        updateView();
    }

    void setItem(PhotoItem item, int pos) {
        mPosition = pos;
        mPhotoItem = item;

        updateView();

        // The placeholder depends on whether VIDEOS is in the shared kind set, not on this item's
        // own kind.
        int placeHolderId = PhotoGridFragment.mResourceKindSet.contains(ProviderItem.VIDEOS) ?
                R.drawable.ic_video_placeholder : R.drawable.ic_photo_placeholder;
        Drawable placeholderDrawable = ContextCompat.getDrawable(mGridFragment.getActivity(), placeHolderId);
        UIHelper.colorDrawable(placeholderDrawable, R.color.primary);
        String uri = mPhotoItem.getThumbnailUri();
        // A null or empty URI shows only the placeholder, and no load is started.
        if (TextUtils.isEmpty(uri)) {
            mImage.setImageDrawable(placeholderDrawable);
        } else {
            mPicasso
                    .load(uri)
                    .placeholder(placeholderDrawable).resize(PhotoGridFragment.THUMBNAIL_SIZE, PhotoGridFragment.THUMBNAIL_SIZE)
                    .centerCrop()
                    .rotate(MediaTools.getDegreesOrientation(item.getOrientation()))
                    .into(mImage);
        }
    }

    private void updateView() {
        mImageForeground.setVisibility((mPhotoItem.isSelected() ? View.VISIBLE : View.GONE));
        // The check mark uses the overlay's visibility, so the two always appear and disappear
        // together.
        mImageCheck.setVisibility(mImageForeground.getVisibility());
    }
}
