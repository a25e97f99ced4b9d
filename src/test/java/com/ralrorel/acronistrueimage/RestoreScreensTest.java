/*
 * Runs restore flows end to end through the screens: choosing to recover, picking another phone's
 * backup from the cloud list, unlocking a protected one, choosing categories and writing them back
 * into the device's stores. setUp runs background tasks inline, grants every permission the
 * restore touches, makes another package the default SMS app and writes a signed-in state. Most
 * tests first call backUpOldPhone, which fills the contacts, calendar, SMS and image stores,
 * archives them as another phone and wipes the stores, so any row found afterwards came from a
 * restore. Each screen is built from the intent the previous one started, and tests idle the main
 * looper until lists or results appear.
 */
package com.ralrorel.acronistrueimage;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.assertStarted;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.backUpAsOldPhone;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.calendar;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.contact;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.count;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.event;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.insert;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.shows;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.sms;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.waitFor;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.wipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.fragments.ArchiveListFragment;
import com.ralrorel.acronistrueimage.fragments.password.ArchivePasswordFragment;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.standin.DeviceSelection;
import com.ralrorel.utils.AppStartUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

/** Restoring through the app's screens, the stand-in engine and device stores. */
@RunWith(RobolectricTestRunner.class)
public class RestoreScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackupScreensSupport.useStore(temp);
        // Paused AsyncTasks then run at once on the calling thread, so their results land on the
        // next looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Another package is the default SMS app at first, so restoring messages must ask for the
        // role; tests that skip that step give it to this app themselves.
        ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Written before any screen binds, so the engine starts signed in.
        BackupScreensSupport.signedIn(temp);
    }

    /** A backup of another phone holding a contact, an event, an SMS and a photo; then the device stores are wiped. */
    private void backUpOldPhone(String password) throws Exception {
        contact("Ann Lee", "+1 555 0100", null, null);
        event(calendar("Work"), "Review", 1700000000000L);
        sms("+1 555 0100", "Hi Ann", 1700000000000L, 1);
        File photo = temp.newFile("p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The image row points at a real three-byte file, so the archive has content to copy;
        // _size matches those three bytes.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", photo.getPath(), "_display_name", "p.jpg", "mime_type", "image/jpeg", "_size", 3);

        // Archives every supported category, stamped with the current time as the last backup.
        backUpAsOldPhone(temp, ProviderItem.GetSupportedItems(), password, System.currentTimeMillis());
        wipe(ContactsContract.RawContacts.CONTENT_URI, CalendarContract.Calendars.CONTENT_URI, Telephony.Sms.CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wiping raw contacts must also take their data rows, which this count on the Data table
        // checks.
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
    }

    @Test
    public void newBackupsFoundRoutes() {
        NewBackupsFoundActivity activity = Robolectric.buildActivity(NewBackupsFoundActivity.class).setup().get();
        // assertStarted idles and takes the newest started intent, so each check sees only the
        // start caused by the click before it.
        activity.findViewById(R.id.createBackupButton).performClick();
        assertStarted(activity, OnBoardingDataToBackupActivity.class);
        activity.findViewById(R.id.recoverDataButton).performClick();
        assertStarted(activity, RecoverToClearDeviceActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_skip);
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void recoverToThisDevice() throws Exception {
        backUpOldPhone(null);
        RecoverToClearDeviceActivity recover = Robolectric.buildActivity(RecoverToClearDeviceActivity.class).setup().get();
        ArchiveListFragment archives = (ArchiveListFragment) recover.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The adapter is set once the cloud list arrives; waitFor idles until then.
        waitFor(() -> archives.getListAdapter() != null);
        assertEquals(1, archives.getListAdapter().getCount());
        // The only backup has no password, so tapping it goes straight to choosing categories.
        archives.getListView().performItemClick(null, 0, 0);

        Intent next = assertStarted(recover, DataToRecoverActivity.class);
        DataToRecoverActivity data = Robolectric.buildActivity(DataToRecoverActivity.class, next).setup().get();
        ProviderListFragment providers = (ProviderListFragment) data.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // All five supported categories are offered and every one starts selected.
        waitFor(() -> providers.getPossibleItems().size() == 5);
        assertEquals("all supported preselected", 5, providers.getSelectedItems().size());
        assertTrue(data.findViewById(R.id.recoverButton).isEnabled());

        data.findViewById(R.id.recoverButton).performClick();
        // Recover first asks to become the default SMS app; nothing is restored yet, as the
        // contact count shows.
        Intent smsRequest = shadowOf(data).getNextStartedActivity();
        assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", smsRequest.getAction());
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
        ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // This app is now the default SMS app and the request reports success, so the restore goes
        // ahead.
        shadowOf(data).receiveResult(smsRequest, Activity.RESULT_OK, null);

        // Waits in 500 ms steps until the newest start carries a package extra, the request to
        // give the SMS role back, which comes only once the restore is over.
        waitFor(500, () -> shadowOf(data).peekNextStartedActivity().getStringExtra("package") != null);
        // One row per restored category: the photo, the contact's phone, the event and the
        // message.
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_display_name", "p.jpg"));
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title", "Review"));
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "body", "Hi Ann"));
        // Started intents come back newest first: once the restore is over the previous default
        // SMS app is asked back, after the main screen was opened.
        Intent back = shadowOf(data).getNextStartedActivity();
        assertEquals("com.example.sms", back.getStringExtra("package"));
        assertStarted(data, MainActivity.class);
    }

    @Test
    public void wrongArchivePasswordIsRefused() throws Exception {
        backUpOldPhone("secret");
        RecoverToClearDeviceActivity recover = Robolectric.buildActivity(RecoverToClearDeviceActivity.class).setup().get();
        ArchiveListFragment archives = (ArchiveListFragment) recover.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> archives.getListAdapter() != null);
        archives.getListView().performItemClick(null, 0, 0);
        idle();
        // A protected backup starts no screen; the password page replaces the list in the same
        // frame.
        assertNull(shadowOf(recover).getNextStartedActivity());
        Fragment password = recover.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(password instanceof ArchivePasswordFragment);

        ((EditText) password.getView().findViewById(R.id.archive_password)).setText("guess");
        password.getView().findViewById(R.id.archive_password_ok).performClick();
        TextView error = password.getView().findViewById(R.id.archive_password_error);
        // A wrong guess shows the wrong-password text after the check runs and still starts
        // nothing.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(recover.getString(R.string.archive_password_wrong), error.getText().toString());
        assertNull(shadowOf(recover).getNextStartedActivity());

        ((EditText) password.getView().findViewById(R.id.archive_password)).setText("secret");
        password.getView().findViewById(R.id.archive_password_ok).performClick();
        // The right password starts the category screen; the device browser it receives as a
        // serializable extra offers five resources.
        waitFor(() -> shadowOf(recover).peekNextStartedActivity() != null);
        Intent next = assertStarted(recover, DataToRecoverActivity.class);
        AndroidDeviceBrowser browser = (AndroidDeviceBrowser) next.getSerializableExtra("device_browser");
        assertEquals(5, browser.GetPossibleResources().size());
    }

    /**
     * Hands the category screen the first cloud backup's device browser as the backups list would,
     * and waits until all five categories are listed.
     */
    private DeviceBrowseRestoreActivity openCategories() throws Exception {
        Intent intent = new Intent(app, DeviceBrowseRestoreActivity.class)
                .putExtra("device_browser", BackupScreensSupport.firstDeviceBrowser());
        DeviceBrowseRestoreActivity activity = Robolectric.buildActivity(DeviceBrowseRestoreActivity.class, intent).setup().get();
        waitFor(() -> providers(activity).getPossibleItems().size() == 5);
        return activity;
    }

    private static ProviderListFragment providers(DeviceBrowseRestoreActivity activity) {
        return (ProviderListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicks each list position holding that category, passing the position also as the row id.
     */
    private static void tap(DeviceBrowseRestoreActivity activity, ProviderItem kind) {
        List<?> items = providers(activity).getPossibleItems();
        for (int i = 0; i < items.size(); i++)
            if (((SelectProviderItem) items.get(i)).getProviderItem() == kind)
                providers(activity).getListView().performItemClick(null, i, i);
    }

    private static void restoreAll(DeviceBrowseRestoreActivity activity) {
        activity.findViewById(R.id.button_restore_all_layout).performClick();
        idle();
    }

    /**
     * Restore all must finish the screen with RESULT_OK and the chosen reader in the result;
     * DeviceSelection.of reads the categories from that reader.
     */
    private static DeviceSelection restoreAndGetSelection(DeviceBrowseRestoreActivity activity) {
        restoreAll(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return DeviceSelection.of((DeviceReader) shadowOf(activity).getResultIntent().getSerializableExtra("device_reader"));
    }

    @Test
    public void categoriesRestoreAllOrSelected() throws Exception {
        backUpOldPhone(null);
        // With this app as default SMS app, restoring messages needs no role request.
        ShadowSms.setDefaultSmsPackage(app.getPackageName());
        DeviceBrowseRestoreActivity all = openCategories();
        DeviceSelection selection = restoreAndGetSelection(all);
        assertEquals(ProviderItem.GetSupportedItems(), selection.categories);
        // The caller hands the result to the restore.
        assertTrue(AppStartUtils.onDeviceBrowseResult(all, AppStartUtils.REQUEST_DEVICE_BROWSE, Activity.RESULT_OK, shadowOf(all).getResultIntent()));
        waitFor(() -> count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100") == 1);

        DeviceBrowseRestoreActivity some = openCategories();
        // In selection mode the Photos tap is lost when the view is made anew below, so only the
        // two later taps end up selected.
        shadowOf(some).clickMenuItem(R.id.action_select);
        tap(some, ProviderItem.PHOTOS);
        // A view made anew (as on a return from the back stack) lists anew, without the old picks.
        ProviderListFragment list = providers(some);
        List<?> before = list.getPossibleItems();
        // Detach and attach recreate the fragment's view; the wait compares list identity, so it
        // ends only when a new item list has replaced the old one.
        some.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        some.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        waitFor(() -> list.getPossibleItems() != before);
        tap(some, ProviderItem.CONTACTS);
        tap(some, ProviderItem.CALENDARS);
        assertEquals(EnumSet.of(ProviderItem.CONTACTS, ProviderItem.CALENDARS), restoreAndGetSelection(some).categories);
    }

    @Test
    public void emptySelectionRestoresNothing() throws Exception {
        backUpOldPhone(null);
        DeviceBrowseRestoreActivity activity = openCategories();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        // With nothing picked the restore button is disabled; pressing its layout anyway keeps the
        // screen open and shows the not-supported text.
        assertFalse(activity.findViewById(R.id.button_restore_all).isEnabled());
        restoreAll(activity);
        assertFalse(activity.isFinishing());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.items_not_supported_to_restore)));
    }

    @Test
    public void restoreWhileBackingUpIsRefused() throws Exception {
        backUpOldPhone(null);
        DeviceBrowseRestoreActivity activity = openCategories();
        activity.getEngineService().startBackup();
        // The engine reports BackingUp first and backs up after: stop in between.
        for (int i = 0; i < 5 && activity.getEngineService().getEngineState().Current != EngineState.Value.BackingUp; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(EngineState.Value.BackingUp, activity.getEngineService().getEngineState().Current);
        restoreAll(activity);
        assertFalse(activity.isFinishing());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.start_restore_failed)));
    }

    @Test
    public void messagesWithoutTelephonyAreRefused() throws Exception {
        backUpOldPhone(null);
        // Without the telephony feature, picking Messages brings up the unsupported-messages
        // dialog instead of finishing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        DeviceBrowseRestoreActivity activity = openCategories();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        tap(activity, ProviderItem.MESSAGES);
        restoreAll(activity);
        assertFalse(activity.isFinishing());
        boolean dialog = false;
        // The dialog is found by scanning every fragment the manager holds, since it has no fixed
        // container.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            dialog |= fragment instanceof MessageUnsupportedDialogFragment;
        assertTrue(dialog);
    }
}
