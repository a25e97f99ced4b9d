package com.ralrorel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;

import java.util.Date;

/**
 * Starts the scheduled backup when its alarm fires.
 */
public class AlarmBackupReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AlarmBackupReceiver.class.getName();

    /**
     * A null time (no backup planned) only cancels the alarm.
     */
    public static void schedule(Date nextBackupTime) {
        AlarmReceiverManager.cancelAlarm(AlarmBackupReceiver.class, AlarmReceiverManager.BACKUP_REQUEST_CODE);
        if (nextBackupTime != null)
            AlarmReceiverManager.setAlarm(AlarmBackupReceiver.class, AlarmReceiverManager.BACKUP_REQUEST_CODE, nextBackupTime.getTime());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppContextHolder.getComponent().getBackupHost().getEngine().startBackup();
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "Scheduled backup not started", e);
        }
    }
}
