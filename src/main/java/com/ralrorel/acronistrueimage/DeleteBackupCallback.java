package com.ralrorel.acronistrueimage;

import android.app.Activity;

import com.ralrorel.abc.R;
import com.ralrorel.utils.AppHelper;

import java.lang.ref.WeakReference;

/**
 * Tells the screen that asked for the backup to be deleted how it went. The screen is held weakly:
 * the deletion may finish after it is gone, and then nothing is shown.
 */
public class DeleteBackupCallback {
    private final WeakReference<Activity> activityReference;

    private DeleteBackupCallback(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    public static DeleteBackupCallback create(Activity activity) {
        return new DeleteBackupCallback(activity);
    }

    /**
     * The backup is gone: the screen is told, and it goes back, which now closes it (there is no
     * backup to stay for).
     */
    public void onBackupDeleted() {
        Activity activity = activityReference.get();
        if (activity != null && !activity.isFinishing()) {
            AppHelper.showMessage(activity, R.string.backup_deleted);
            activity.onBackPressed();
        }
    }

    public void onDeleteFailed() {
        Activity activity = activityReference.get();
        if (activity != null && !activity.isFinishing())
            AppHelper.showMessage(activity, R.string.backup_delete_failed);
    }
}
