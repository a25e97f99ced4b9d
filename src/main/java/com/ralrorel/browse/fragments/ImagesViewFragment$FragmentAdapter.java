package com.ralrorel.browse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.ProviderItem;

import java.util.List;

/**
 * One detail page per item, in the list's order; only the pages near the current one are kept.
 * A null list gives no pages.
 */
class ImagesViewFragment$FragmentAdapter extends FragmentStatePagerAdapter {
    private final List mItems;

    ImagesViewFragment$FragmentAdapter(List items, FragmentManager fragmentManager) {
        super(fragmentManager);
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoItem item = (PhotoItem) mItems.get(position);
        BaseMediaDetailFragment fragment = item.getProviderItem() == ProviderItem.VIDEOS
                ? new VideoDetailFragment() : new PhotoDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("asset_browser", item.getAssetBrowser());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    List getItems() {
        return mItems;
    }
}
