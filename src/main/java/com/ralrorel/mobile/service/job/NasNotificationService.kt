/*
 * Shows a single foreground notification whose body tap and "learn more" action both send intents
 * back to this same service. start() launches the service with no action. onStartCommand then
 * creates the channel on Android O and later, builds the notification in createNotification and
 * calls startForeground. When a later intent carries ACTION_SHOW_APP or ACTION_SHOW_LEARN_MORE,
 * onStartCommand removes the notification and opens MainActivity or the LEARN_MORE_URL page
 * instead of posting it again.
 */
package com.ralrorel.mobile.service.job

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.ralrorel.abc.R
import com.ralrorel.acronistrueimage.MainActivity
import timber.log.Timber

/**
 * Foreground service that shows the NAS notification in system notification bar
 */
class NasNotificationService : Service() {

    /**
     * Runs on every start that has no known action. Creating a channel whose id already exists
     * only updates its name and description, so repeating it here is harmless.
     */
    private fun createNotification(notificationManager: NotificationManager): Notification {
        // Create channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                UNSYNCED_STATE_CHANNEL_ID,
                getString(R.string.status_bar_notification_unsynced_state_channel_caption),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.description = ""
            // Silences the channel on O and later; setSound(null) on the builder does the same for
            // the notification on older versions.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val title = getString(R.string.notification_nas_eol_title)
        val textContent = getString(R.string.notification_nas_eol_description)
        // The same string fills the collapsed text and the expanded BigTextStyle body.
        val bigTextContent = getString(R.string.notification_nas_eol_description)

        // The intent targets this service, so pressing the action comes back through
        // onStartCommand with ACTION_SHOW_LEARN_MORE.
        val learnMoreIntent = Intent(this, NasNotificationService::class.java)
        learnMoreIntent.action = ACTION_SHOW_LEARN_MORE

        // Both PendingIntents use request code 1. They stay distinct because their intents have
        // different actions, and PendingIntent matching compares actions.
        @Suppress("MagicNumber")
        val learnMorePendingIntent =
            PendingIntent.getService(this, 1, learnMoreIntent, 0)
        // Icon 0 gives the action no icon, only its label.
        val learnMoreAction = NotificationCompat.Action.Builder(
            0,
            getString(R.string.notification_nas_eol_description_learn_more),
            learnMorePendingIntent
        ).build()

        val builder = NotificationCompat.Builder(this, UNSYNCED_STATE_CHANNEL_ID)
        builder.setContentText(textContent)
        builder.setAutoCancel(true)
        builder.setOngoing(false)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(bigTextContent)
        builder.setStyle(style)

        // Pending intent to MainActivity
        val showAppIntent = Intent(this, NasNotificationService::class.java)
        showAppIntent.action = ACTION_SHOW_APP
        @Suppress("MagicNumber")
        val showAppPendingIntent =
            PendingIntent.getService(this, 1, showAppIntent, 0)

        builder.setContentTitle(title)
        builder.setSmallIcon(R.drawable.ic_notification_24px)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setCategory(Notification.CATEGORY_SERVICE)
        builder.setSound(null)
        builder.setAutoCancel(true)
        builder.setOngoing(false)

        // A tap on the notification body reaches onStartCommand with ACTION_SHOW_APP.
        builder.setContentIntent(showAppPendingIntent)
        builder.addAction(learnMoreAction)

        return builder.build()
    }

    /**
     * A null intent, or one with no action or an unknown action, falls through to posting the
     * notification. Both known actions return early without posting it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            when (intent.action) {
                ACTION_SHOW_APP -> {
                    // Removes the notification before MainActivity is opened from the service
                    // context, which is why FLAG_ACTIVITY_NEW_TASK is needed.
                    stopForeground(true)
                    val showAppIntent = Intent(this, MainActivity::class.java)
                    showAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(showAppIntent)
                    return START_NOT_STICKY
                }
                ACTION_SHOW_LEARN_MORE -> {
                    val redirectIntent = Intent(Intent.ACTION_VIEW)
                    redirectIntent.data = Uri.parse(LEARN_MORE_URL)
                    redirectIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    stopForeground(true)
                    startActivity(redirectIntent)
                    // Collapses the notification shade so the page opened by ACTION_VIEW is not
                    // hidden behind it.
                    sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                    return START_NOT_STICKY
                }
            }
        }
        Timber.e("NAS notification service started")
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Every start uses the same id, so a repeated start replaces the posted notification
        // rather than adding a second one.
        startForeground(
            42,
            createNotification(notificationManager)
        )
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): Nothing? {
        return null
    }

    companion object {

        private const val ACTION_SHOW_APP = "ACTION_SHOW_APP"
        private const val ACTION_SHOW_LEARN_MORE = "ACTION_SHOW_LEARN_MORE"

        private const val UNSYNCED_STATE_CHANNEL_ID = "Unsynced"

        private const val LEARN_MORE_URL = "https://kb.vendor.example/content/69362"

        /**
         * On O and later, a service launched this way must call startForeground soon. The
         * no-action path in onStartCommand does this.
         */
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, NasNotificationService::class.java))
        }
    }
}
