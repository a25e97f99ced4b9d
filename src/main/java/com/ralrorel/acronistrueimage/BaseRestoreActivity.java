package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.Snackbar;

import com.ralrorel.abc.R;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.Set;

/**
 * Base of the browse screens that restore part of a backup (BrowseActivity, DetailBrowseActivity):
 * the checks a restore goes through before the engine gets its reader, as on the category screen.
 */
public abstract class BaseRestoreActivity extends Engine {
    private static final String LOG_TAG = BaseRestoreActivity.class.getName();

    /**
     * The reader waiting for this app to become the default SMS app.
     */
    private DeviceReader pendingReader;

    /**
     * Restores what the reader holds, of the given categories. Refused while the engine backs up;
     * the permissions restoring the categories needs are asked for; messages need this app to be
     * the default SMS app (asked for, the restore goes on with the answer) and a device with
     * telephony. AppStartUtils.startRestore then starts it and opens the main screen.
     */
    protected void requestRestore(Set<ProviderItem> kinds, DeviceReader reader) {
        try {
            if (getEngineService().getEngineState().Current == NativeEngineObserver.EngineState.Value.BackingUp) {
                reader.Dispose();
                UIHelper.showSnackbar(findViewById(R.id.toolbar), getString(R.string.start_restore_failed), Snackbar.LENGTH_SHORT);
                return;
            }
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "Restore not started: no engine", e);
            reader.Dispose();
            AppHelper.showMessage(this, R.string.start_restore_failed);
            return;
        }
        PermissionUtil.requestPermissionsAsync(kinds, true, new PermissionUtil.Callback() {
            @Override
            public void onSuccess() {
                restoreWithChecks(kinds, reader);
            }

            @Override
            public void onFailure(Set<ProviderItem> failures) {
                reader.Dispose();
                UIHelper.showSnackbar(findViewById(R.id.toolbar),
                        String.format(getString(R.string.permission_required_to_restore),
                                AppHelper.getProviderNamesAsString(failures)),
                        Snackbar.LENGTH_SHORT);
            }
        });
    }

    private void restoreWithChecks(Set<ProviderItem> kinds, DeviceReader reader) {
        boolean hasMessages = kinds.contains(ProviderItem.MESSAGES);
        if (hasMessages
                && DeviceUtils.hasTelephonySystemFeature()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!AppHelper.isDefaultSmsApp()) {
                pendingReader = reader;
                AppHelper.setThisAsDefaultSystemSmsApp(this);
            } else {
                AppStartUtils.startRestore(this, reader);
            }
        } else if (hasMessages && !DeviceUtils.hasTelephonySystemFeature()) {
            reader.Dispose();
            new MessageUnsupportedDialogFragment().show(getSupportFragmentManager(), null);
        } else {
            AppStartUtils.startRestore(this, reader);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppHelper.REQUEST_CHANGE_DEFAULT_SMS_PACKAGE && pendingReader != null) {
            DeviceReader reader = pendingReader;
            pendingReader = null;
            if (resultCode == Activity.RESULT_OK) {
                AppStartUtils.startRestore(this, reader);
            } else {
                reader.Dispose();
            }
        }
    }
}
