package com.ralrorel.acronistrueimage.start;

import android.support.v4.view.ViewPager;

/**
 * Keeps the start screen's dots on the page shown.
 */
class StartPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final StartActivity activity;

    StartPageChangeListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.dotNavigator.setCheckedItemIndex(position);
    }
}
