package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;

import com.ralrorel.abc.R;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.restore.RestoreHandler;
import com.ralrorel.utils.UIHelper;

import java.util.EnumSet;

/**
 * Base of the screens that show one item of a device backup (a contact, a calendar) and restore
 * it. The list sends the item as extras: "device_browser", "source_id", "item_id" and
 * "source_kind" (a ProviderItem name). The base layout holds the toolbar, content_frame and the
 * restore button, which asks the RestoreHandler; a subclass may set a layout of its own.
 */
public class DetailBrowseActivity extends BaseRestoreActivity {

    protected AndroidDeviceBrowser deviceBrowser;
    protected String sourceId;
    protected String itemId;

    private RestoreHandler restoreHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceBrowser = (AndroidDeviceBrowser) getIntent().getSerializableExtra("device_browser");
        sourceId = getIntent().getStringExtra("source_id");
        itemId = getIntent().getStringExtra("item_id");

        setContentView(R.layout.activity_detail_browse);
        setToolbar(findViewById(R.id.toolbar), null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        UIHelper.colorCompoundDrawables((Button) findViewById(R.id.button_restore),
                R.color.primary_text_color);
        findViewById(R.id.button_restore_layout).setOnClickListener(this::onRestoreClick);
    }

    public void setRestoreHandler(RestoreHandler handler) {
        restoreHandler = handler;
    }

    public void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    void onRestoreClick(View view) {
        UIHelper.disableViewToTime(view);
        if (restoreHandler != null) {
            restoreHandler.restore();
        }
    }

    /**
     * Restores this screen's item, of the given category, alone.
     */
    public void startRestore(ProviderItem kind) {
        if (deviceBrowser == null || itemId == null) {
            UIHelper.showSnackbar(findViewById(R.id.toolbar), getString(R.string.start_restore_failed), Snackbar.LENGTH_SHORT);
            return;
        }
        AndroidDeviceBrowser filtered = deviceBrowser.Clone();
        filtered.AddPhotoAsset(sourceId, itemId, kind);
        requestRestore(EnumSet.of(kind), filtered.CreateFilteredDevice());
        filtered.Dispose();
    }
}
