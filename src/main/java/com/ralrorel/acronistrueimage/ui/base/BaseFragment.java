package com.ralrorel.acronistrueimage.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support-library pages (media details, a computer backup's folders).
 */
public class BaseFragment extends Fragment {
}
