package com.ralrorel.browse.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralrorel.backup.ToolbarHolder;

/**
 * Once the pager is laid out with its pages, the host's toolbar shows the current photo's title.
 * Runs once.
 */
final class ImagesViewFragment$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ImagesViewFragment mFragment;
    private final View mView;

    ImagesViewFragment$1(ImagesViewFragment fragment, View view) {
        mFragment = fragment;
        mView = view;
    }

    @Override
    public void onGlobalLayout() {
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        FragmentActivity activity = mFragment.getActivity();
        if (activity instanceof ToolbarHolder) {
            ((ToolbarHolder) activity).refreshToolbar();
        }
    }
}
