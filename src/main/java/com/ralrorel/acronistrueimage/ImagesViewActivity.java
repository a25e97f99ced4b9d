package com.ralrorel.acronistrueimage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.abc.R;
import com.ralrorel.backup.ToolbarHolder;
import com.ralrorel.browse.fragments.BaseMediaDetailFragment;
import com.ralrorel.browse.fragments.IPhotoItemsHolder;
import com.ralrorel.browse.fragments.ImagesViewFragment;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.UIHelper;

/**
 * Full-screen pager over the photos of the grid, opened at the tapped one. The toolbar shows the
 * current photo's name; the toolbars and the restore button follow the system status bar as in
 * MediaDetailBrowseActivity. Restore sends a device filtered down to the photo on screen.
 */
public class ImagesViewActivity extends Engine
        implements ToolbarHolder, View.OnSystemUiVisibilityChangeListener,
        BaseMediaDetailFragment.OnMediaDetailListener {

    /**
     * The index of the photo to open, in the grid's sorted list.
     */
    public static final String EXTRA_POSITION = "position";

    private Toolbar topToolbar;
    private Toolbar bottomToolbar;
    private ViewGroup restoreLayout;
    private boolean toolbarsVisible;

    private AndroidDeviceBrowser deviceBrowser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_detail_activity);

        deviceBrowser = (AndroidDeviceBrowser) getIntent().getSerializableExtra("device_browser");
        if (deviceBrowser == null) {
            throw new IllegalArgumentException("Extra device_browser must be set!");
        }

        topToolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        Button restoreButton = (Button) findViewById(R.id.button_restore);
        UIHelper.colorCompoundDrawables(restoreButton, R.color.primary_text_color);
        restoreLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
        restoreLayout.setOnClickListener(this::onRestoreClicked);

        setSupportActionBar(topToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        AppHelper.hideSystemUI(this);

        // A re-created activity gets its pager back from the fragment manager.
        if (savedInstanceState == null) {
            int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ImagesViewFragment.getInstance(position))
                    .commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!toolbarsVisible)
            hideToolbars();
        else
            showToolbars();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ImagesViewFragment getImagesViewFragment() {
        return (ImagesViewFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Shows the current photo's name.
     */
    @Override
    public void refreshToolbar() {
        ImagesViewFragment fragment = getImagesViewFragment();
        if (fragment != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment.resolveTitle());
        }
    }

    void onRestoreClicked(View v) {
        UIHelper.disableViewToTime(restoreLayout);

        restoreCurrentPhoto();
    }

    /**
     * Restores the photo on screen. Refused, with a message, while the engine is backing up; with
     * no engine only logged.
     */
    public void restoreCurrentPhoto() {
        IPhotoItemsHolder holder = getImagesViewFragment();
        PhotoItem photoItem = holder != null ? holder.getCurrentPhotoItem() : null;
        if (photoItem == null)
            return;
        try {
            if (getEngineService().getEngineState().Current != NativeEngineObserver.EngineState.Value.BackingUp) {
                AndroidDeviceBrowser filteredDevice = deviceBrowser.Clone();
                filteredDevice.AddPhotoAsset(photoItem.getSourceID(), photoItem.getItemID(), photoItem.getProviderItem());
                AppStartUtils.startRestore(this, filteredDevice.CreateFilteredDevice());
            } else {
                AppHelper.showMessage(this, R.string.start_restore_failed);
            }
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    private void showToolbars() {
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

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The toolbars follow the system status bar.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            showToolbars();
        else
            hideToolbars();
    }

    @Override
    public boolean getToolbarsVisibility() {
        return toolbarsVisible;
    }
}
