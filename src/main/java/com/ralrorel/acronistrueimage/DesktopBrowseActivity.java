package com.ralrorel.acronistrueimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.backup.DirectoryItemHandler;
import com.ralrorel.backup.DirectoryNavigator;
import com.ralrorel.backup.DirectoryPageListener;
import com.ralrorel.backup.ToolbarHolder;
import com.ralrorel.browse.fragments.DirectoryBrowseFragment;
import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;

/**
 * A computer's archive as a folder tree (DirectoryBrowseFragment): a folder opens on tap, Back
 * goes up one folder and leaves past the root, the toolbar shows the folder's name.
 */
public class DesktopBrowseActivity extends Engine
        implements DirectoryNavigator, DirectoryPageListener, ToolbarHolder, DirectoryItemHandler {
    private static final String EXTRA_DEVICE_BROWSER = "device_browser";
    private static final String EXTRA_BACKUP_NAME = "backup_name";
    private static final String EXTRA_BACKUP_TYPE = "backup_type";

    public static Intent newIntent(Context context, AndroidDesktopArchiveBrowser browser, String backupName, String backupType) {
        return new Intent(context, DesktopBrowseActivity.class)
                .putExtra(EXTRA_DEVICE_BROWSER, browser)
                .putExtra(EXTRA_BACKUP_NAME, backupName)
                .putExtra(EXTRA_BACKUP_TYPE, backupType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        String backupName = getIntent().getStringExtra(EXTRA_BACKUP_NAME);
        setToolbar(findViewById(R.id.toolbar), backupName);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            AndroidDesktopArchiveBrowser browser = (AndroidDesktopArchiveBrowser) getIntent().getSerializableExtra(EXTRA_DEVICE_BROWSER);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, DirectoryBrowseFragment.newInstance(browser, backupName,
                            getIntent().getStringExtra(EXTRA_BACKUP_TYPE)))
                    .commit();
        }
    }

    private DirectoryBrowseFragment getBrowseFragment() {
        return (DirectoryBrowseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public boolean browseDirectory(DirectoryItem dirItem) {
        DirectoryBrowseFragment fragment = getBrowseFragment();
        return fragment != null && fragment.browseDirectory(dirItem);
    }

    @Override
    public CharSequence resolveTitle() {
        DirectoryBrowseFragment fragment = getBrowseFragment();
        return fragment != null ? fragment.resolveTitle() : getIntent().getStringExtra(EXTRA_BACKUP_NAME);
    }

    @Override
    public void refreshToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resolveTitle());
        }
    }

    /**
     * A folder opens; a file shows its details.
     */
    @Override
    public void onItemClick(DirectoryItem item) {
        if (item.isDirectory()) {
            browseDirectory(item);
        } else {
            onItemActionClick(item);
        }
    }

    /**
     * Shows what the archive tells of the item.
     */
    @Override
    public void onItemActionClick(DirectoryItem item) {
        String details = item.isDirectory() ? getString(R.string.archives_folder)
                : getString(R.string.archives_file_details, Formatter.formatFileSize(this, item.getSize()),
                DateUtils.formatDateTime(this, item.getModified().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        new AlertDialog.Builder(this)
                .setTitle(item.getName())
                .setMessage(details)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Up one folder; past the root the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (!browseDirectory(null)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
