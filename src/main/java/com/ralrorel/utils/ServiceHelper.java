package com.ralrorel.utils;

import android.app.Activity;

import com.ralrorel.backup.BackupHost;
import com.ralrorel.exceptions.EngineNullException;

/**
 * Questions to the engine service that answer false while it is not bound.
 */
public class ServiceHelper {
    private static final String LOG_TAG = ServiceHelper.class.getName();

    public static boolean archiveExists(BackupHost backupHost) {
        try {
            return backupHost.getEngine().archiveExists();
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "archiveExists", e);
            return false;
        }
    }

    /**
     * An archive is encrypted when opening it requires a password.
     */
    public static boolean isEncrypted(BackupHost backupHost) {
        try {
            return backupHost.getEngine().isPasswordRequired();
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "isEncrypted", e);
            return false;
        }
    }

    public static boolean isLocalLogin(BackupHost backupHost) {
        try {
            return backupHost.getEngine().isBackupToLocal();
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "isLocalLogin", e);
            return false;
        }
    }

    /**
     * While the service is not bound yet, the host is started and the activity learns it from
     * the false answer.
     */
    public static boolean checkServiceBound(BackupHost backupHost, Activity activity) {
        if (backupHost.isBound())
            return true;
        LogUtils.w(LOG_TAG, "Engine service is not bound for " + activity.getLocalClassName());
        backupHost.start();
        return false;
    }
}
