/*
 * Switches the device's default SMS app to this app for a while and later hands it back, keeping
 * the earlier package and a pending-restore flag in SettingsStorage. requestDefaultSmsApp comes
 * first: it records the current default, sets the flag, and once the user dismisses a dialog asks
 * the system to make this app the default. restoreDefaultSmsApp reads the saved package and, only
 * while this app is the default, prompts the user to switch back and clears the flag. On Android Q
 * and later that prompt leads to the default-apps settings screen; earlier versions use the
 * change-default intent naming the saved package.
 */
package com.ralrorel.mobile.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.provider.Telephony
import com.ralrorel.abc.R
import com.ralrorel.mobile.storage.SettingsStorage
import timber.log.Timber

object SmsDefaultHelper {

    private fun getSavedSmsPackage(settingsStorage: SettingsStorage): String? {
        return settingsStorage.getSavedDefaultSmsPackage()
    }

    private fun storeRestoreFlag(settingsStorage: SettingsStorage, restoreFlag: Boolean) {
        settingsStorage.setRestoreDefaultSmsAppPending(restoreFlag)
    }

    private fun saveSmsPackage(settingsStorage: SettingsStorage, packageName: String) {
        settingsStorage.setSavedDefaultSmsPackage(packageName)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isDefaultSmsApp(context: Context): Boolean {
        // A null default package never equals this app's package name, so that case gives false.
        return context.packageName == Telephony.Sms.getDefaultSmsPackage(context)
    }

    fun restoreDefaultSmsApp(activity: Activity, settingsStorage: SettingsStorage) {
        val savedSmsPackage: String? = SmsDefaultHelper.getSavedSmsPackage(settingsStorage)
        val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity)
        // Acts only while this app holds the default and the saved package differs from it; if the
        // saved package already equals the current default there is nothing to undo.
        val needToRestore = activity.packageName == defaultSmsPackage &&
                savedSmsPackage != defaultSmsPackage
        if (needToRestore) {
            Timber.a("Restore default system sms app")
            // On Q and later the user picks the app in the system default-apps screen, so the
            // saved package is not passed on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Timber.h("Show a dialog to change default app for messaging")
                val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
                builder.setTitle(R.string.restore_sms_revert_back_default_app_title)
                builder.setMessage(R.string.restore_sms_revert_back_default_app_message)
                builder.setPositiveButton(R.string.restore_sms_revert_back_default_app_button) { dialog, _ -> dialog.dismiss() }
                // Runs on any dismissal, button or back, and only then clears the flag, so the
                // flag stays set until the dialog goes away.
                builder.setOnDismissListener {
                    // Let the user pick the previous messaging app in the system settings
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
                    storeRestoreFlag(settingsStorage, false)
                }
                builder.show()
            } else {
                Timber.h("Show activity for changing default app for messaging")
                val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, savedSmsPackage)
                activity.startActivityForResult(intent, 0)
                // The flag is cleared right after launching, whatever the user chooses; the result
                // comes back to the activity with request code 0.
                storeRestoreFlag(settingsStorage, false)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun requestDefaultSmsApp(activity: Activity, settingsStorage: SettingsStorage) {
        val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity)
        // Also true when no default SMS package is reported, since null never equals the package
        // name.
        val needToChange = activity.packageName != defaultSmsPackage
        if (needToChange) {
            // Store the package so that when user returns we will set the original package back
            saveSmsPackage(settingsStorage, defaultSmsPackage)
            // Set before the dialog, so the restore stays pending even if the user turns down the
            // system prompt.
            storeRestoreFlag(settingsStorage, true)
            // Show a dialog to initiate the process
            Timber.h("Show a dialog to change default app for messaging")
            val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
            builder.setMessage(activity.getString(
                    R.string.restore_sms_description_to_change_default_app_message,
                    activity.getString(R.string.app_name)))
            builder.setPositiveButton(R.string.restore_sms_description_to_change_default_app_button) { dialog, _ -> dialog.dismiss() }
            // Every dismissal of the dialog leads to the system's change-default prompt naming
            // this app.
            builder.setOnDismissListener {
                // Ask the system to make this app the default messaging app
                val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                        .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.packageName)
                activity.startActivity(intent)
            }
            builder.show()
        }
    }
}
