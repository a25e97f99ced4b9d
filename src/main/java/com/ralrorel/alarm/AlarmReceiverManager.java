package com.ralrorel.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContextHolder;

/**
 * Sets and cancels the app's alarms; each alarm is a broadcast to its receiver class under its
 * request code.
 */
public class AlarmReceiverManager {
    public static final int BACKUP_REQUEST_CODE = 1;
    public static final int WATCHDOG_REQUEST_CODE = 2;

    private static PendingIntent pendingIntent(Class<? extends BroadcastReceiver> receiver, int requestCode) {
        Context context = AppContextHolder.getAppContext();
        return PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) AppContextHolder.getAppContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Replaces an alarm of the same receiver and request code.
     */
    public static void setAlarm(Class<? extends BroadcastReceiver> receiver, int requestCode, long triggerAtMillis) {
        alarmManager().set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent(receiver, requestCode));
    }

    public static void cancelAlarm(Class<? extends BroadcastReceiver> receiver, int requestCode) {
        alarmManager().cancel(pendingIntent(receiver, requestCode));
    }
}
