/*
 * Shows one backed-up photo or video full screen, with top and bottom toolbars and a restore
 * control that appear and disappear with the system status bar, and lets the user restore just
 * that item. onCreate reads and checks every intent extra first, because the title, the fragment
 * type and its arguments all come from them. It then finds the views before using the top toolbar
 * as the action bar. The system UI visibility listener drives showToolbars and hideToolbars, which
 * keep toolbarsVisible in step so a configuration change can reapply the same state. Restoring
 * narrows a clone of the device browser to this one item and hands the filtered device to the
 * restore flow.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.PhotoDetailFragment;
import com.ralrorel.browse.fragments.VideoDetailFragment;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaDetailBrowseActivity extends Engine
        implements View.OnSystemUiVisibilityChangeListener,
        com.ralrorel.browse.fragments.BaseMediaDetailFragment.OnMediaDetailListener {

    private Toolbar topToolbar;
    private Toolbar bottomToolbar;
    private Button restoreButton;
    private ViewGroup restoreLayout;

    /**
     * Only showToolbars and hideToolbars set this; it is false until one of them runs, and
     * onConfigurationChanged and getToolbarsVisibility read it.
     */
    public boolean toolbarsVisible;

    private AndroidDeviceBrowser deviceBrowser;
    private String sourceId;
    private String itemId;
    private ProviderItem sourceKind;
    private String photoTitle;
    private AndroidPhotoAssetBrowser photoAssetBrowser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_detail_activity);

        // Must run before the title and fragment steps below, which read photoTitle, sourceKind
        // and photoAssetBrowser; a missing or malformed extra throws here and creation stops.
        readIntentExtras();

        initViews();

        // initViews has to come first, or topToolbar is still null here.
        setSupportActionBar(topToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(photoTitle);

        // The listener is in place before hideSystemUI runs, so onSystemUiVisibilityChange sees
        // any visibility change that call causes.
        registerUiVisibilityListener();

        AppHelper.hideSystemUI(this);

        showDetailFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the current toolbar state; showToolbars also recomputes the status and
        // navigation bar offsets, which can differ after rotation.
        if (!toolbarsVisible)
            hideToolbars();
        else
            showToolbars();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * PHOTOS gives a PhotoDetailFragment, VIDEOS a VideoDetailFragment, and any other kind throws
     * IllegalArgumentException; either fragment receives the asset browser from the intent under
     * the argument key asset_browser.
     */
    private Fragment createDetailFragment() {
        Fragment detailFragment;
        switch (sourceKind) {
            case PHOTOS:
                detailFragment = new PhotoDetailFragment();
                break;
            case VIDEOS:
                detailFragment = new VideoDetailFragment();
                break;
            default:
                throw new IllegalArgumentException("Not support MediaDetailFragment: " + sourceKind);
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("asset_browser", photoAssetBrowser);
        detailFragment.setArguments(arguments);

        return detailFragment;
    }

    private void showDetailFragment() {
        // replace, not add, so content_frame holds only this detail fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createDetailFragment()).commit();
    }

    /**
     * Refuses with the start_restore_failed message while the engine is backing up. AddPhotoAsset
     * is applied to a clone rather than to deviceBrowser itself. An EngineNullException from any
     * call in the try block is only printed, and the user sees no message.
     */
    public void restoreDevice() {
        try {
            if (getEngineService().getEngineState().Current != NativeEngineObserver.EngineState.Value.BackingUp) {
                AndroidDeviceBrowser filteredDevice = deviceBrowser.Clone();
                filteredDevice.AddPhotoAsset(sourceId, itemId, sourceKind);
                AppStartUtils.startRestore(this, filteredDevice.CreateFilteredDevice());
            } else {
                AppHelper.showMessage(this, R.string.start_restore_failed);
            }
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        topToolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);

        restoreButton = (Button) findViewById(R.id.button_restore);
        UIHelper.colorCompoundDrawables(restoreButton, R.color.primary_text_color);

        restoreLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
        // Taps are taken by the whole restore layout, not only by the button inside it.
        restoreLayout.setOnClickListener(this::onRestoreClicked);
    }

    void onRestoreClicked(View v) {
        UIHelper.disableViewToTime(restoreLayout);

        restoreDevice();
    }

    private void showToolbars() {
        // The top toolbar moves down by the status bar height. With on-screen navigation keys, the
        // bottom toolbar and the restore layout move up by the navigation bar height. Without
        // those keys the offset goes back to zero, which matters when a configuration change
        // removes the keys.
        topToolbar.setTranslationY(AppHelper.getStatusBarHeight());
        if (AppHelper.hasSoftKeys(this)) {
            int offset = AppHelper.getNavigationBarHeight();
            restoreLayout.setTranslationY(-offset);
            bottomToolbar.setTranslationY(-offset);
        } else {
            restoreLayout.setTranslationY(0);
            bottomToolbar.setTranslationY(0);
        }

        topToolbar.setVisibility(View.VISIBLE);
        bottomToolbar.setVisibility(View.VISIBLE);
        restoreLayout.setVisibility(View.VISIBLE);
        toolbarsVisible = true;
    }

    private void hideToolbars() {
        topToolbar.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        restoreLayout.setVisibility(View.GONE);
        toolbarsVisible = false;
    }

    private void registerUiVisibilityListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Toolbars follow the visibility of the system status bar
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            showToolbars();
        else
            hideToolbars();
    }

    /**
     * Every missing name is collected before the throw, so one IllegalArgumentException lists all
     * of them, for example "Extra [item_id, photo_title] must be set!" when both are absent. With
     * all extras present it returns without effect.
     */
    private void checkRequiredExtras(String... requiredExtras) {
        ArrayList<String> list = new ArrayList<>();

        Intent intent = getIntent();

        for (String extra : requiredExtras) {
            if (!intent.hasExtra(extra)) {
                list.add(extra);
            }
        }

        if (list.size() > 0) {
            String[] notFound = list.toArray(new String[list.size()]);
            throw new IllegalArgumentException("Extra " + Arrays.toString(notFound) + " must be set!");
        }
    }

    private void readIntentExtras() {
        checkRequiredExtras(
                "device_browser",
                "source_id",
                "item_id",
                "source_kind",
                "photo_title",
                "asset_browser"
        );

        Intent intent = getIntent();
        deviceBrowser = (AndroidDeviceBrowser) intent.getSerializableExtra("device_browser");
        sourceId = intent.getStringExtra("source_id");
        itemId = intent.getStringExtra("item_id");
        // valueOf throws IllegalArgumentException unless the string exactly matches a ProviderItem
        // constant name, such as PHOTOS.
        sourceKind = ProviderItem.valueOf(intent.getStringExtra("source_kind"));
        photoTitle = intent.getStringExtra("photo_title");
        photoAssetBrowser = (AndroidPhotoAssetBrowser) intent.getSerializableExtra("asset_browser");
    }

    /**
     * Returns toolbarsVisible as last set by showToolbars or hideToolbars.
     */
    @Override
    public boolean getToolbarsVisibility() {
        return toolbarsVisible;
    }
}
