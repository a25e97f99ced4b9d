/*
 * Photo page for the image pager: it gives the base media detail fragment its layout and the
 * asset's content URI, and starts loading the image once the view exists.
 */
package com.ralrorel.browse.fragments;

import android.os.Bundle;
import android.view.View;

import com.ralrorel.abc.R;

/**
 * Provides UI for displaying photo
 */
public class PhotoDetailFragment extends BaseMediaDetailFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photo_detail;
    }

    @Override
    protected String getImageUri() {
        return getAssetBrowser().GetContentUri();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
    }
}
