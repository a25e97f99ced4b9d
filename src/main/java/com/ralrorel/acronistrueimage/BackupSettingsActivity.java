package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.fragments.SettingsFragment;
import com.ralrorel.acronistrueimage.fragments.SettingsMode;
import com.ralrorel.acronistrueimage.fragments.dialogs.DeleteBackupDialog;
import com.ralrorel.acronistrueimage.fragments.listeners.OnSetPasswordListener;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

/**
 * Settings screen for the current backup. It also receives the password chosen in the settings
 * fragment and applies it to the archive.
 */
public class BackupSettingsActivity extends Engine
        implements OnSetPasswordListener {
    private static final String TAG = BackupSettingsActivity.class.getName();

    private SettingsWrapper settingsWrapper;
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);

        initToolbar(findViewById(R.id.toolbar), getString(R.string.backup_settings));

        // Init fragment
        if (ServiceHelper.checkServiceBound(engine, this)) {
            // The settings fragment is created only when the engine service is bound. Otherwise
            // nothing is added to content_frame here.
            showSettingsFragment();
        }
    }

    private void createSettingsWrapper() {
        try {
            // If the native engine is unavailable, the exception is only logged and
            // settingsWrapper keeps its previous value, which is null on the first call. That
            // value is still passed to the fragment.
            settingsWrapper = new SettingsWrapper(getNativeEngine().getSettings());
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "createSettingsWrapper", e);
        }
    }

    private void showSettingsFragment() {
        createSettingsWrapper();

        settingsFragment = SettingsFragment
                .newInstance(settingsWrapper, SettingsMode.SETTINGS);

        e().a().b(R.id.content_frame, settingsFragment).b();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_delete) {
            DeleteBackupDialog.show(
                    engine, settingsFragment, R.id.content_frame, DeleteBackupCallback.create(this));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The back action in this branch is taken only when the count is positive and the archive
        // still exists. Every other case saves the settings and closes.
        if (e().d() > 0 && ServiceHelper.archiveExists(engine)) {
            // Return to the previous screen in the back stack
            e().b();
        } else {
            closeSettings();
        }
    }

    @Override
    public void onSetPassword(String password) {
        try {
            settingsFragment.saveSettings();
            engine.getArchive().setPassword(password);
            updateArchiveInfo(getArchiveInfo());
        } catch (Exception e) {
            LogUtils.e(TAG, "onSetPassword", e);
        }
        finish();
    }

    private void closeSettings() {
        // Settings are saved on every close that goes through this method.
        settingsFragment.saveSettings();
        android.support.v4.app.bu.a(this);
    }
}
