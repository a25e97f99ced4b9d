/*
 * Lists a browsed device's data categories and returns the ones chosen for restore to the caller
 * as a filtered device reader. By default the restore button takes every supported category; the
 * toolbar's select action switches the fragment to selection mode, and then only checked items
 * count. A click checks the engine state, requests the needed permissions and applies the SMS-app
 * rules for messages, then sets RESULT_OK with the filtered browser and finishes. The fragment's
 * Notification callbacks keep the button's enabled state and tint in step with browsing and
 * selection.
 */
package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceBrowseRestoreActivity extends ProviderBrowseActivity
        implements ProviderListFragment.Notification {

    /**
     * False until the select action is chosen; it decides whether getItemsToRestore takes the
     * fragment's selection or all supported items.
     */
    private boolean selectMode;

    private Button restoreAllButton;
    private ViewGroup restoreAllLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (browser != null) {
            setContentView(R.layout.activity_base_browse);
            initViews();

            setupActionBar();

            setProviderFragment(ProviderListFragment.newInstance((AndroidDeviceBrowser) browser, false));

            providerFragment.setNotificationDelegate(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_select:
                // Each press flips the mode, and result stays true, so the item counts as handled.
                toggleSelectMode(item, !selectMode);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppHelper.REQUEST_CHANGE_DEFAULT_SMS_PACKAGE:
                // Reached after this app asked to become the default SMS app; on any other result
                // nothing is returned and the screen stays open.
                if (resultCode == Activity.RESULT_OK) {
                    returnSelectedItems();
                }
                break;
            default:
                break;
        }
    }

    final void returnSelectedItems() {
        Intent intent = new Intent();
        // getItemsToRestore is read again here, so the result reflects the selection and mode at
        // the moment of returning, not the set checked earlier.
        intent.putExtra("device_reader",
                ((AndroidDeviceBrowser) browser).Filter(getItemsToRestore()));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void requestRestore(Set<SelectProviderItem> selectedItems) {
        // An empty set shows the not-supported message and requests nothing. Otherwise permissions
        // are requested by category type, and only onSuccess continues to restoreWithChecks with
        // the original items.
        if (selectedItems.size() > 0) {
            Set<ProviderItem> items = new HashSet<>();
            for (SelectProviderItem item : selectedItems) {
                items.add(item.getProviderItem());
            }
            PermissionUtil.requestPermissionsAsync(items, true,
                    new PermissionUtil.Callback() {
                        @Override
                        public void onSuccess() {
                            restoreWithChecks(selectedItems);
                        }

                        @Override
                        public void onFailure(Set<ProviderItem> failures) {
                            UIHelper.showSnackbar(findViewById(R.id.toolbar),
                                    String.format(getString(R.string.permission_required_to_restore),
                                            AppHelper.getProviderNamesAsString(failures)),
                                    Snackbar.LENGTH_SHORT);
                        }
                    });
        } else {
            UIHelper.showSnackbar(findViewById(R.id.toolbar),
                    getString(R.string.items_not_supported_to_restore), Snackbar.LENGTH_SHORT);
        }
    }

    private void restoreWithChecks(Set<SelectProviderItem> selectedItems) {
        // Force using  system  sms app for restoring messages providers
        boolean hasMessageProvider = AppHelper.hasItemType(selectedItems, ProviderItem.MESSAGES);
        // Messages have three outcomes. Telephony on KitKat or later needs the default SMS app,
        // which is requested if missing, with the reply arriving in onActivityResult. No telephony
        // shows MessageUnsupportedDialogFragment and returns nothing. Telephony on an older
        // release returns at once, as does any selection without messages.
        if (hasMessageProvider
                && DeviceUtils.hasTelephonySystemFeature()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!AppHelper.isDefaultSmsApp()) {
                AppHelper.setThisAsDefaultSystemSmsApp(this);
            } else {
                returnSelectedItems();
            }
        } else if (hasMessageProvider && !DeviceUtils.hasTelephonySystemFeature()) {
            new MessageUnsupportedDialogFragment().show(getSupportFragmentManager(), null);
        } else {
            returnSelectedItems();
        }
    }

    private void initViews() {
        restoreAllButton = (Button) findViewById(R.id.button_restore_all);
        updateRestoreButtonStyle();

        restoreAllLayout =
                (ViewGroup) findViewById(R.id.button_restore_all_layout);

        restoreAllLayout.setOnClickListener(this::onRestoreAllClick);
    }

    void onRestoreAllClick(View restoreAllLayout) {
        UIHelper.disableViewToTime(restoreAllLayout);

        try {
            // Restore is refused while the engine is BackingUp or unavailable.
            if (getEngineService().getEngineState().Current != NativeEngineObserver.EngineState.Value.BackingUp) {

                requestRestore(getItemsToRestore());
            } else {
                UIHelper.showSnackbar(findViewById(R.id.toolbar),
                        getString(R.string.start_restore_failed), Snackbar.LENGTH_SHORT);
            }
        } catch (EngineNullException e) {
            e.printStackTrace();
            UIHelper.showSnackbar(findViewById(R.id.toolbar),
                    getString(R.string.start_restore_failed), Snackbar.LENGTH_SHORT);
        }
    }

    private HashSet<SelectProviderItem> getItemsToRestore() {
        // In select mode the fragment's own set is returned in place of this new one. Otherwise
        // each possible item of type SUPPORTED is copied, so unsupported items are never returned.
        HashSet<SelectProviderItem> restoreItems = new HashSet<SelectProviderItem>();
        if (selectMode) {
            restoreItems = providerFragment.getSelectedItems();
        } else {
            for (SelectProviderItem item : (List<SelectProviderItem>) providerFragment.getPossibleItems()) {
                if (item.getSelectProviderType() == SelectProviderItem.Types.SUPPORTED) {
                    restoreItems.add(item);
                }
            }
        }
        return restoreItems;
    }

    private void toggleSelectMode(MenuItem selectItem, boolean selectMode) {
        this.selectMode = selectMode;
        if (this.selectMode) {
            selectItem.setTitle(R.string.action_cancel);
            restoreAllButton.setText(R.string.action_recover);
        } else {
            selectItem.setTitle(R.string.action_select);
            restoreAllButton.setText(R.string.action_recover_all);
        }
        // Enablement is recomputed with the new mode before the fragment is switched, so leaving
        // select mode with nothing checked re-enables the button when supported items exist.
        onProvidersCheck();
        ((ProviderListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .setSelectionMode(this.selectMode);
    }

    // ProviderListFragment.Notification
    @Override
    public void onProvidersBrowse() {
        // Nothing can be restored while the categories are being listed.
        restoreAllButton.setEnabled(false);
        restoreAllLayout.setEnabled(false);
        updateRestoreButtonStyle();
    }

    @Override
    public void finishBrowse() {
        // The button is enabled once browsing ends, before any item count is checked; a click with
        // nothing to restore then ends in requestRestore's not-supported message.
        restoreAllButton.setEnabled(true);
        restoreAllLayout.setEnabled(restoreAllButton.isEnabled());
        updateRestoreButtonStyle();
    }

    @Override
    public void onProvidersCheck() {
        // Enabled only when getItemsToRestore yields at least one item in the current mode; the
        // layout and the tint follow the button.
        restoreAllButton.setEnabled(getItemsToRestore().size() > 0);
        restoreAllLayout.setEnabled(restoreAllButton.isEnabled());
        updateRestoreButtonStyle();
    }

    private void updateRestoreButtonStyle() {
        // Tints the button's compound drawables with the normal text colour when enabled and the
        // disabled colour otherwise; it is called after every change of the enabled state.
        UIHelper.colorCompoundDrawables(restoreAllButton,
                restoreAllButton.isEnabled() ?
                        R.color.primary_text_color : R.color.primary_text_color_disabled);
    }
}
