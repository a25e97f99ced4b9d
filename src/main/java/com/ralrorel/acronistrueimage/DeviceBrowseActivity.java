/*
 * Shows the browsed device's data categories in a ProviderListFragment, setting the layout and
 * action bar only when the base class produced a browser.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

public class DeviceBrowseActivity extends ProviderBrowseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (browser != null) {
            setContentView(R.layout.activity_device_browse_layout);

            setupActionBar();

            setProviderFragment(ProviderListFragment.newInstance((AndroidDeviceBrowser) browser, false));
        }
    }
}
