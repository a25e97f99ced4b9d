package com.ralrorel.acronistrueimage.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments that its main screen hosts.
 */
public class BaseRalrorelFragment extends Fragment {
}
