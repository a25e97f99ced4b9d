package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.LogUtils;

/**
 * Base of the screens that show the data categories of a device backup. The browser comes in the
 * "device_browser" extra; without it the screen closes and browser stays null.
 */
public class ProviderBrowseActivity extends Engine {
    private static final String LOG_TAG = ProviderBrowseActivity.class.getName();

    protected NativeObject browser;
    protected ProviderListFragment providerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browser = (NativeObject) getIntent().getSerializableExtra("device_browser");
        if (browser == null) {
            LogUtils.e(LOG_TAG, "Extra device_browser is missing");
            finish();
        }
    }

    /**
     * The layout's toolbar becomes the action bar, titled with the backed-up device's name, with
     * an up button.
     */
    protected void setupActionBar() {
        CharSequence title = browser instanceof AndroidDeviceBrowser
                ? ((AndroidDeviceBrowser) browser).GetDisplayName() : null;
        setToolbar(findViewById(R.id.toolbar), title != null ? title : getString(R.string.device_backup));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setProviderFragment(ProviderListFragment fragment) {
        providerFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
