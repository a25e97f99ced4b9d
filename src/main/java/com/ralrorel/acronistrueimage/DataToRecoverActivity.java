/*
 * Lets the user pick which data categories of a browsed device to recover, then starts the
 * restore. A ProviderListFragment in selection mode lists the categories and reports back through
 * the Notification callbacks, which drive the note text and the recover button. Recovering first
 * records the chosen category types as protected in the engine settings, then starts the restore
 * with the device browser filtered to the selection. When messages are chosen on a telephony
 * device running KitKat or later, this app must be the default SMS app first.
 */
package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.UIHelper;

import java.util.HashSet;
import java.util.Set;

public class DataToRecoverActivity extends Engine
        implements ProviderListFragment.Notification {
    private AndroidDeviceBrowser deviceBrowser;

    private TextView noteText;
    private Button recoverButton;

    private ProviderListFragment providerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra is mandatory and is cast to AndroidDeviceBrowser; without it onCreate throws.
        if (!intent.hasExtra("device_browser")) {
            throw new IllegalArgumentException(
                    "Extra device_browser must be set!");
        }
        deviceBrowser = (AndroidDeviceBrowser) intent.getSerializableExtra(
                "device_browser");

        setContentView(R.layout.activity_data_to_recover);
        bindViews();
        // Runs before the fragment exists. With isReady false, the check never reaches
        // providerFragment, so the null field is not touched.
        updateRecoverState(false);
        setupToolbar();
        addProviderFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void bindViews() {
        // Extract all views from layout
        noteText = (TextView) findViewById(R.id.noteText);
        recoverButton = (Button) findViewById(R.id.recoverButton);

        recoverButton.setOnClickListener(this::onRecoverClick);
    }

    void onRecoverClick(View clickedView) {
        UIHelper.disableViewToTime(recoverButton);

        if (deviceBrowser != null) {
            HashSet<SelectProviderItem> selectedItems = providerFragment.getSelectedItems();
            // Messages on a telephony device running KitKat or later need this app to be the
            // default SMS app. If it is not, the change is requested and the restore continues in
            // onActivityResult on RESULT_OK. Any other selection restores at once.
            if (AppHelper.hasItemType(selectedItems, ProviderItem.MESSAGES)
                    && DeviceUtils.hasTelephonySystemFeature()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!AppHelper.isDefaultSmsApp()) {
                    AppHelper.setThisAsDefaultSystemSmsApp(this);
                } else {
                    startRestore();
                }
            } else {
                startRestore();
            }
        }
    }

    private void startRestore() {
        HashSet<SelectProviderItem> selectedItems = providerFragment.getSelectedItems();
        // Protection is set before the restore starts, from the set of category types, so several
        // selected items of one type add that type once.
        protectSelectedItems(selectedItems);

        AppStartUtils.startRestore(this, deviceBrowser.Filter(selectedItems));
    }

    private void protectSelectedItems(HashSet<SelectProviderItem> selectedItems) {
        Set<ProviderItem> provider_items = new HashSet<>();
        for (SelectProviderItem item : selectedItems) {
            provider_items.add(item.getProviderItem());
        }
        Settings settings;
        // With no engine settings the protection step is skipped, and the restore still starts.
        if ((settings = getEngineSettings()) != null) {
            settings.SetProtection(provider_items);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AppHelper.REQUEST_CHANGE_DEFAULT_SMS_PACKAGE:
                // A refused or cancelled request leaves the screen open with nothing started.
                if (resultCode == Activity.RESULT_OK) {
                    startRestore();
                }
                break;
        }
    }

    private void addProviderFragment() {
        providerFragment =
                ProviderListFragment.newInstance(deviceBrowser, true);
        providerFragment.setSelectionMode(true);
        providerFragment.setNotificationDelegate(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                providerFragment).commit();

        // Sets the button from the current selection right after the fragment is added, overriding
        // the disabled state from onCreate when items are already selected.
        onProvidersCheck();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.data_to_recover);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateRecoverState(boolean isReady) {
        if (isReady && AppHelper.hasSupportedItems(providerFragment.getPossibleItems())) {
            noteText.setVisibility(View.VISIBLE);
            recoverButton.setEnabled(true);
        } else {
            noteText.setVisibility(View.GONE);
            recoverButton.setEnabled(false);
        }
    }

    // ProviderListFragment.Notification
    @Override
    public void onProvidersBrowse() {
        // Nothing can be recovered while the categories are being listed.
        updateRecoverState(false);
    }

    @Override
    public void finishBrowse() {
        // updateRecoverState sets the note's visibility, then onProvidersCheck overrides the
        // button from the selection. With supported items but none selected, the note shows and
        // the button stays disabled.
        updateRecoverState(true);
        onProvidersCheck();
    }

    @Override
    public void onProvidersCheck() {
        recoverButton.setEnabled(providerFragment.getSelectedItems().size() > 0);
    }
}
