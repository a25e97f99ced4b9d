package com.ralrorel.mobile.ui2;

import android.support.v4.app.Fragment;

/**
 * A screen that keeps a fragment across its recreation and hands it out.
 */
public interface FragmentHost {
    Fragment retainFragment();
}
