package com.ralrorel.browse.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ralrorel.backup.ToolbarHolder;

/**
 * When another photo is paged to, the host's toolbar shows its title.
 */
final class ImagesViewFragment$2 extends ViewPager.SimpleOnPageChangeListener {
    private final ImagesViewFragment mFragment;

    ImagesViewFragment$2(ImagesViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        FragmentActivity activity = mFragment.getActivity();
        if (activity instanceof ToolbarHolder) {
            ((ToolbarHolder) activity).refreshToolbar();
        }
    }
}
