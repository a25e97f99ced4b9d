package com.ralrorel.acronistrueimage;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.browse.items.SelectableItem;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.restore.RestoreController;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the screens that list one category of a device backup (contacts, calendars, message
 * threads, a thread's messages, photos and videos) and restore it, whole or a selection.
 * <p>
 * Extras: "device_browser" (AndroidDeviceBrowser, required: without it the screen closes and
 * deviceBrowser stays null), "restore_supported" (whether this device can take the category back;
 * without it nothing can be restored), "source_id" (what holds the listed items, e.g. the thread).
 * The hosted list (a RestoreSelectable fragment, platform or support) gets the same
 * "device_browser" and "restore_supported" arguments unless it has them already.
 * <p>
 * The subclass sets the title (setBrowseTitle), the restore link (setRestoreController), adds its
 * list (addFragment) and hands it over (setRestoreSelectable). The list then reports: items loaded
 * (showRestoreButton), restore mode turned on or off (setRestoreMode), selection changed
 * (updateSelectionMenu, setPopupTitle). The user turns selection mode on by the "select" menu item
 * or a long press on an item (enterSelectionMode), off by "cancel", Back or Up. The restore button
 * restores the selection in selection mode, else everything the screen lists
 * (restore(BrowseCategory)).
 */
public class BrowseActivity extends BaseRestoreActivity {
    private static final String LOG_TAG = BrowseActivity.class.getName();

    protected AndroidDeviceBrowser deviceBrowser;
    protected String sourceId;
    protected boolean restoreSupported;

    private RestoreController restoreController;
    private RestoreSelectable restoreSelectable;
    private CharSequence browseTitle;
    private boolean restoreMode;
    private boolean itemsLoaded;

    private ViewGroup restoreLayout;
    private Button restoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceBrowser = (AndroidDeviceBrowser) getIntent().getSerializableExtra("device_browser");
        if (deviceBrowser == null) {
            LogUtils.e(LOG_TAG, "Extra device_browser is missing");
            finish();
            return;
        }
        sourceId = getIntent().getStringExtra("source_id");
        restoreSupported = getIntent().getBooleanExtra("restore_supported", false);

        setContentView(R.layout.activity_browse);
        setToolbar(findViewById(R.id.toolbar), null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        restoreButton = (Button) findViewById(R.id.button_restore);
        restoreLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
        restoreLayout.setOnClickListener(this::onRestoreClick);
        restoreLayout.setVisibility(View.GONE);
        updateRestoreButton();
    }

    public void setBrowseTitle(CharSequence title) {
        browseTitle = title;
        if (!restoreMode && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The toolbar title while in selection mode, e.g. "2 selected".
     */
    public void setPopupTitle(CharSequence title) {
        if (restoreMode && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setRestoreController(RestoreController controller) {
        restoreController = controller;
    }

    public void setRestoreSelectable(RestoreSelectable selectable) {
        restoreSelectable = selectable;
    }

    /**
     * Shows a platform fragment (the lists are platform ListFragments) in content_frame.
     */
    public void addFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RestoreSelectable) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            putBrowseArguments(args);
        }
    }

    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RestoreSelectable) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            putBrowseArguments(args);
        }
    }

    private void putBrowseArguments(Bundle args) {
        if (!args.containsKey("device_browser")) {
            args.putSerializable("device_browser", deviceBrowser);
        }
        if (!args.containsKey("restore_supported")) {
            args.putBoolean("restore_supported", restoreSupported);
        }
    }

    /**
     * The list has items: the restore button and the select menu appear, when this device can
     * restore the category.
     */
    public void showRestoreButton() {
        itemsLoaded = true;
        if (restoreSupported) {
            restoreLayout.setVisibility(View.VISIBLE);
        }
        updateRestoreButton();
        invalidateOptionsMenu();
    }

    /**
     * Turns the list's selection mode on (a long press on an item, the select menu item), once
     * the list has items. The list reports back through setRestoreMode.
     */
    public void enterSelectionMode() {
        if (!restoreMode && itemsLoaded && restoreSupported && restoreSelectable != null) {
            restoreSelectable.setRestoreMode(true);
        }
    }

    private void exitSelectionMode() {
        if (restoreMode && restoreSelectable != null) {
            restoreSelectable.setRestoreMode(false);
        }
    }

    /**
     * Told by the list when its restore mode changed; only this screen's own views follow (the
     * list is not told again).
     */
    public void setRestoreMode(boolean isOn) {
        restoreMode = isOn;
        if (!isOn && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(browseTitle);
        }
        updateRestoreButton();
        invalidateOptionsMenu();
    }

    public boolean isRestoreMode() {
        return restoreMode;
    }

    /**
     * Told by the list when its selection changed.
     */
    public void updateSelectionMenu() {
        updateRestoreButton();
        invalidateOptionsMenu();
    }

    private void updateRestoreButton() {
        boolean enabled = restoreSupported
                && (!restoreMode || (restoreSelectable != null && restoreSelectable.isRestorePossible()));
        restoreButton.setText(restoreMode ? R.string.action_recover : R.string.action_recover_all);
        restoreButton.setEnabled(enabled);
        restoreLayout.setEnabled(enabled);
        UIHelper.colorCompoundDrawables(restoreButton,
                enabled ? R.color.primary_text_color : R.color.primary_text_color_disabled);
    }

    void onRestoreClick(View view) {
        UIHelper.disableViewToTime(view);
        if (restoreController != null) {
            restoreController.restore();
        }
    }

    /**
     * Restores the selection in selection mode; else all the screen lists: the whole category, or
     * for MESSAGES the whole thread (source_id).
     */
    public void restore(BrowseCategory category) {
        if (!restoreSupported) {
            UIHelper.showSnackbar(findViewById(R.id.toolbar), getString(R.string.items_not_supported_to_restore), Snackbar.LENGTH_SHORT);
            return;
        }
        Set<ProviderItem> kinds = EnumSet.noneOf(ProviderItem.class);
        DeviceReader reader;
        if (restoreMode) {
            Map selected = restoreSelectable.getSelectedItems();
            if (selected.isEmpty()) {
                return;
            }
            AndroidDeviceBrowser filtered = deviceBrowser.Clone();
            for (Object value : selected.values()) {
                SelectableItem item = (SelectableItem) value;
                filtered.AddPhotoAsset(item.getSourceID(), item.getItemID(), item.getProviderItem());
                kinds.add(item.getProviderItem());
            }
            reader = filtered.CreateFilteredDevice();
            filtered.Dispose();
        } else if (category == BrowseCategory.MESSAGES) {
            AndroidDeviceBrowser filtered = deviceBrowser.Clone();
            filtered.AddPhotoAsset(sourceId, sourceId, ProviderItem.MESSAGES);
            kinds.add(ProviderItem.MESSAGES);
            reader = filtered.CreateFilteredDevice();
            filtered.Dispose();
        } else {
            kinds.addAll(getCategoryKinds(category));
            Set<SelectProviderItem> items = new HashSet<>();
            for (ProviderItem kind : kinds) {
                items.add(new SelectProviderItem(kind, SelectProviderItem.Types.SUPPORTED,
                        deviceBrowser.GetItemsCount(kind)));
            }
            reader = deviceBrowser.Filter(items);
        }
        requestRestore(kinds, reader);
    }

    /**
     * The photo screen lists the kinds of its "resource_kind_set" extra.
     */
    private Set<ProviderItem> getCategoryKinds(BrowseCategory category) {
        if (category == BrowseCategory.PHOTOS && getIntent().hasExtra("resource_kind_set")) {
            Set<ProviderItem> kinds = EnumSet.noneOf(ProviderItem.class);
            for (Object kind : (Collection) getIntent().getSerializableExtra("resource_kind_set")) {
                kinds.add((ProviderItem) kind);
            }
            return kinds;
        }
        return EnumSet.of(category.getProviderItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem select = menu.findItem(R.id.action_select);
        select.setVisible(itemsLoaded && restoreSupported && restoreSelectable != null);
        select.setTitle(restoreMode ? R.string.action_cancel : R.string.action_select);
        menu.findItem(R.id.action_select_all).setVisible(restoreMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select) {
            if (restoreMode) {
                exitSelectionMode();
            } else {
                enterSelectionMode();
            }
            return true;
        } else if (id == R.id.action_select_all) {
            restoreSelectable.selectAll();
            updateSelectionMenu();
            return true;
        } else if (id == android.R.id.home) {
            if (restoreMode) {
                exitSelectionMode();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (restoreMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }
}
