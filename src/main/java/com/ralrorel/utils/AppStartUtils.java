package com.ralrorel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.NewBackupsFoundActivity;
import com.ralrorel.acronistrueimage.start.StartActivity;
import com.ralrorel.acronistrueimage.start.cloud.StartCloudActivity;
import com.ralrorel.acronistrueimage.start.local.StartLocalActivity;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;

/**
 * Opens the app's screens.
 */
public class AppStartUtils {

    /**
     * A context that is no activity (callers pass getBaseContext()) needs a new task.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        start(context, new Intent(context, MainActivity.class));
    }

    public static void startStartActivity(Context context) {
        start(context, new Intent(context, StartActivity.class));
    }

    public static void startStartCloudActivity(Context context) {
        start(context, new Intent(context, StartCloudActivity.class));
    }

    public static void startStartLocalActivity(Context context, boolean showHowTo) {
        start(context, StartLocalActivity.newIntent(context, showHowTo));
    }

    public static void startWhatsNew(Context context) {
        start(context, new Intent(context, WhatsNewActivity.class));
    }

    public static void startOnBoardingDataToBackupActivity(Context context) {
        start(context, new Intent(context, OnBoardingDataToBackupActivity.class));
    }

    public static void startNewBackupsFoundActivity(Context context) {
        start(context, new Intent(context, NewBackupsFoundActivity.class));
    }

    /**
     * The system's details page of this app, where permissions can be granted again.
     */
    public static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Request code of startDeviceBrowse: the caller's onActivityResult hands the result to
     * onDeviceBrowseResult, which restores the "device_reader" the category screen returns.
     */
    public static final int REQUEST_DEVICE_BROWSE = 1;

    public static void startDeviceBrowse(Activity activity, com.ralrorel.browse.items.ArchiveItem archive) {
        Intent intent = new Intent(activity, com.ralrorel.acronistrueimage.DeviceBrowseRestoreActivity.class);
        intent.putExtra("device_browser", archive.getDeviceBrowser());
        activity.startActivityForResult(intent, REQUEST_DEVICE_BROWSE);
    }

    /**
     * Opens an archive of the backups list: a computer's as a folder tree, a mobile device's in
     * its category list.
     */
    public static void startDeviceBrowse(Activity activity, com.ralrorel.browse.items.IAmItem archive) {
        if (archive instanceof com.ralrorel.adapters.items.DesktopArchiveItem) {
            com.ralrorel.adapters.items.DesktopArchiveItem desktop = (com.ralrorel.adapters.items.DesktopArchiveItem) archive;
            activity.startActivity(com.ralrorel.acronistrueimage.DesktopBrowseActivity.newIntent(activity,
                    desktop.getBrowser(), desktop.getName(), desktop.getArchiveType().name()));
        } else {
            startDeviceBrowse(activity, (com.ralrorel.browse.items.ArchiveItem) archive);
        }
    }

    /**
     * True when the result is startDeviceBrowse's; a returned reader is then restored.
     */
    public static boolean onDeviceBrowseResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_DEVICE_BROWSE)
            return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("device_reader"))
            startRestore(activity, (com.ralrorel.engine.DeviceReader) data.getSerializableExtra("device_reader"));
        return true;
    }

    /**
     * Kept until the restore that made this app the default SMS app ends.
     */
    private static com.ralrorel.observers.EngineObserver restoreEndObserver;

    /**
     * Restores what the reader holds and opens the main screen, which shows the progress. When this
     * app was made the default SMS app for the restore, the previous one is asked back once the
     * restore ends.
     */
    public static void startRestore(Context context, com.ralrorel.engine.DeviceReader deviceReader) {
        com.ralrorel.backup.BackupHost backupHost = com.ralrorel.acronistrueimage.AppContextHolder.getComponent().getBackupHost();
        if (AppHelper.getRestoreDefaultSmsFlag() && restoreEndObserver == null) {
            restoreEndObserver = new com.ralrorel.observers.EngineObserver() {
                private boolean restoring;

                @Override
                public void onStateChanged(com.ralrorel.observers.NativeEngineObserver.EngineState state) {
                    if (state.Current == com.ralrorel.observers.NativeEngineObserver.EngineState.Value.Restoring) {
                        restoring = true;
                    } else if (restoring) {
                        backupHost.removeObserver(this);
                        restoreEndObserver = null;
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                            Activity activity = com.ralrorel.acronistrueimage.AppContextHolder.getEngine();
                            if (activity != null)
                                AppHelper.restoreDefaultSystemSmsApp(activity);
                        });
                    }
                }
            };
            backupHost.addObserver(restoreEndObserver);
        }
        try {
            backupHost.getEngine().startRestore(deviceReader);
        } catch (com.ralrorel.exceptions.EngineNullException e) {
            LogUtils.e(AppStartUtils.class.getName(), "Restore not started: no engine", e);
            if (restoreEndObserver != null) {
                backupHost.removeObserver(restoreEndObserver);
                restoreEndObserver = null;
            }
            AppHelper.showMessage(context, com.ralrorel.abc.R.string.start_restore_failed);
            return;
        }
        startMainActivity(context);
    }
}
