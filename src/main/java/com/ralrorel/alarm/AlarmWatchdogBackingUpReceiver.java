/*
 * Watches a running backup with a chain of one-shot alarms. schedule sets the alarm
 * WATCHDOG_INTERVAL_MILLIS ahead under the watchdog request code. Each firing sets it again only
 * while the engine's current state is BackingUp, so the chain stops at the first firing that finds
 * another state or no bound engine.
 */
package com.ralrorel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.utils.LogUtils;

/**
 * Watches a running backup: while the engine still backs up when the alarm fires, the alarm is
 * set again; otherwise the watch ends.
 */
public class AlarmWatchdogBackingUpReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AlarmWatchdogBackingUpReceiver.class.getName();
    /**
     * 15 * 60 * 1000 = 900000 ms, i.e. 15 minutes.
     */
    static final long WATCHDOG_INTERVAL_MILLIS = 15 * 60 * 1000;

    public static void schedule() {
        // The same receiver and request code each time, so repeated calls keep a single pending
        // watchdog alarm.
        AlarmReceiverManager.setAlarm(AlarmWatchdogBackingUpReceiver.class, AlarmReceiverManager.WATCHDOG_REQUEST_CODE,
                System.currentTimeMillis() + WATCHDOG_INTERVAL_MILLIS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (AppContextHolder.getComponent().getBackupHost().getEngine().getEngineState().Current == EngineState.Value.BackingUp)
                schedule();
        } catch (EngineNullException e) {
            // With no bound engine the state cannot be read, so the alarm is not set again and the
            // watch ends.
            LogUtils.e(LOG_TAG, "Watchdog without engine", e);
        }
    }
}
