package com.ralrorel.browse.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.adapters.BaseBrowseSelectAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.browse.items.PhotoItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each adapter gets its own Picasso instance from the fragment's mPicassoBuilder, so the builder
 * must be set before the adapter is constructed.
 */
class PhotoGridFragment$PhotoGridAdapter extends BaseBrowseSelectAdapter {
    private final PhotoGridFragment mGridFragment;
    private final Picasso mPicasso;

    PhotoGridFragment$PhotoGridAdapter(PhotoGridFragment gridFragment, List<PhotoItem> items) {
        super(gridFragment.getActivity(), items, false);

        mGridFragment = gridFragment;
        mPicasso = mGridFragment.mPicassoBuilder.newPicassoInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridFragment$PhotoViewHolder holder;
        // A holder is made once per inflated cell and stored in the tag. Recycled cells reuse it
        // and are rebound to the new position.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.photo_item, parent, false);
            holder = new PhotoGridFragment$PhotoViewHolder(convertView, mGridFragment, mPicasso);
            convertView.setTag(holder);
        } else {
            holder = (PhotoGridFragment$PhotoViewHolder)convertView.getTag();
        }
        PhotoItem item = (PhotoItem)getItem(position);
        // The position is kept so that a photo click can open the pager at this index.
        holder.setItem(item, position);
        return convertView;
    }
}
