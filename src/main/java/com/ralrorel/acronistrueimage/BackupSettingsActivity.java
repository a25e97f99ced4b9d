/*
 * Shows the engine's backup settings in a fragment and saves them when the screen closes or a
 * password is set. When the engine service is bound, onCreate wraps the engine's settings and
 * places a SettingsFragment in the content frame, and later calls to saveSettings go to that
 * fragment. Setting a password saves the settings, hands the password to the engine, drops
 * remembered browse passwords and closes the activity. Back either pops the fragment back stack or
 * saves and navigates up to the parent.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.fragments.SettingsFragment;
import com.ralrorel.acronistrueimage.fragments.SettingsMode;
import com.ralrorel.acronistrueimage.fragments.dialogs.DeleteBackupDialog;
import com.ralrorel.acronistrueimage.fragments.listeners.OnSetPasswordListener;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeApplicationObserver.ArchiveInfo;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

public class BackupSettingsActivity extends Engine
        implements OnSetPasswordListener {
    private static final String TAG = BackupSettingsActivity.class.getName();

    private SettingsWrapper settingsWrapper;
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);

        setToolbar(findViewById(R.id.toolbar), getString(R.string.backup_settings));

        // Init fragment
        if (ServiceHelper.checkServiceBound(engineManager, this)) {
            showSettingsFragment();
        }
    }

    /**
     * On EngineNullException the error is only logged and settingsWrapper keeps its earlier value,
     * which is null on a first call, so the fragment is then built from that value.
     */
    private void createSettingsWrapper() {
        try {
            settingsWrapper = new SettingsWrapper(getEngineService().getSettings());
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "createSettingsWrapper", e);
        }
    }

    /**
     * Called only from onCreate after the bind check; the new fragment replaces whatever the
     * content frame held.
     */
    private void showSettingsFragment() {
        createSettingsWrapper();

        settingsFragment = SettingsFragment
                .newInstance(settingsWrapper, SettingsMode.SETTINGS);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The delete action is reported as consumed here; every other item goes to the base class.
        if (item.getItemId() == R.id.action_delete) {
            DeleteBackupDialog.show(
                    engineManager, settingsFragment, R.id.content_frame, DeleteBackupCallback.create(this));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Popping needs both a back-stack entry and an existing archive; with no archive, even a
        // nested screen falls through to closeSettings, which saves and leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && ServiceHelper.archiveExists(engineManager)) {
            // Return to the previous screen in the back stack
            getSupportFragmentManager().popBackStack();
        } else {
            closeSettings();
        }
    }

    @Override
    public void onSetPassword(String password) {
        // The steps stop at the first exception. Settings are saved first, so a failure in
        // setArchivePassword still leaves them saved, and browse passwords are cleared only after
        // setArchivePassword has returned.
        try {
            settingsFragment.saveSettings();
            getEngineService().setArchivePassword(password);
            updateArchiveInfo(getArchiveInfo());
        } catch (Exception e) {
            LogUtils.e(TAG, "onSetPassword", e);
        }
        // Reached whether or not the steps above failed, so the screen always closes once a
        // password is submitted.
        finish();
    }

    /**
     * This device's archive, named as the engine names archives in its reports.
     */
    private ArchiveInfo getArchiveInfo() {
        Device device = Device.getInstance();
        return new ArchiveInfo(device.GetID(), device.GetDisplayName());
    }

    /**
     * The archive's password has changed: the passwords kept for browsing archives are dropped,
     * so the next browse of this one asks for the new password.
     */
    private void updateArchiveInfo(ArchiveInfo archiveInfo) throws EngineNullException {
        LogUtils.i(TAG, "Password set for " + archiveInfo);
        getEngineService().clearArchiveBrowsePasswords();
    }

    private void closeSettings() {
        // Settings are saved on every close that goes through this method, once a fragment holds
        // them: without a bound engine service none was made.
        if (settingsFragment != null)
            settingsFragment.saveSettings();
        android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
    }
}
