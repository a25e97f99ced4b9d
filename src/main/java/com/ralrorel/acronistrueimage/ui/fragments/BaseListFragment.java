package com.ralrorel.acronistrueimage.ui.fragments;

import android.support.v4.app.ListFragment;

/**
 * Base of the app's list screens built on the support ListFragment; the layouts they inflate
 * hold a ListView with the id android:id/list.
 */
public class BaseListFragment extends ListFragment {
}
