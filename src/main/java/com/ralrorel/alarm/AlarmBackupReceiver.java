package com.ralrorel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.utils.LogUtils;

import java.util.Date;

/**
 * Starts the scheduled backup when its alarm fires; while the engine service is not bound, it is
 * bound first and the backup starts once the engine reports its state.
 */
public class AlarmBackupReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AlarmBackupReceiver.class.getName();

    /**
     * Held here: the host keeps its observers weakly.
     */
    private static EngineObserver pendingStart;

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
        BackupHost backupHost = AppContextHolder.getComponent().getBackupHost();
        try {
            backupHost.getEngine().startBackup();
        } catch (EngineNullException e) {
            LogUtils.i(LOG_TAG, "Scheduled backup waits for the engine service");
            pendingStart = state -> {
                backupHost.removeObserver(pendingStart);
                pendingStart = null;
                if (state.Current == EngineState.Value.Idle)
                    onReceive(context, intent);
            };
            backupHost.addObserver(pendingStart);
            backupHost.start();
        }
    }
}
