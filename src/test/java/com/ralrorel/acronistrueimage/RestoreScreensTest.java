package com.ralrorel.acronistrueimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.fragments.ArchiveListFragment;
import com.ralrorel.acronistrueimage.fragments.password.ArchivePasswordFragment;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.standin.DeviceArchiver;
import com.ralrorel.standin.DeviceSelection;
import com.ralrorel.standin.StandInEngine;
import com.ralrorel.utils.AppStartUtils;

import org.json.JSONObject;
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
import java.util.function.BooleanSupplier;

/** Restoring (J10, J11, J13) through the app's screens, the stand-in engine and device stores. */
@RunWith(RobolectricTestRunner.class)
public class RestoreScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        System.setProperty("standin.store", temp.getRoot().getPath());
        StandInEngine.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowSms.setDefaultSmsPackage("com.example.sms");
        Files.write(new File(temp.getRoot(), "state.json").toPath(), "{\"login\": \"ann@example.com\"}".getBytes());
    }

    /** A backup of another phone holding a contact, an event, an SMS and a photo; then the device stores are wiped. */
    private void backUpOldPhone(String password) throws Exception {
        long contact = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", contact, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann Lee");
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", contact, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", "+1 555 0100", "data2", Phone.TYPE_MOBILE);
        long calendar = ContentUris.parseId(insert(CalendarContract.Calendars.CONTENT_URI, "account_name", "ann@example.com", "calendar_displayName", "Work"));
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", calendar, "title", "Review", "dtstart", 1700000000000L, "dtend", 1700003600000L, "eventTimezone", "UTC");
        insert(Telephony.Sms.CONTENT_URI, "address", "+1 555 0100", "body", "Hi Ann", "date", 1700000000000L, "type", 1);
        File photo = temp.newFile("p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", photo.getPath(), "_display_name", "p.jpg", "mime_type", "image/jpeg", "_size", 3);

        File archive = new File(temp.getRoot(), "cloud/ann@example.com/old-phone");
        DeviceArchiver.backup(archive, ProviderItem.GetSupportedItems(), null);
        JSONObject info = new JSONObject().put("id", "old-phone").put("name", "Old phone").put("deviceId", "old-phone")
                .put("platform", "Android").put("kind", "mobile").put("lastBackup", System.currentTimeMillis())
                .put("password", password == null ? JSONObject.NULL : password);
        Files.write(new File(archive, "archive.json").toPath(), info.toString().getBytes());

        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
    }

    @Test
    public void newBackupsFoundRoutes() {
        NewBackupsFoundActivity activity = Robolectric.buildActivity(NewBackupsFoundActivity.class).setup().get();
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
        waitFor(() -> archives.getListAdapter() != null);
        assertEquals(1, archives.getListAdapter().getCount());
        archives.getListView().performItemClick(null, 0, 0);

        Intent next = assertStarted(recover, DataToRecoverActivity.class);
        DataToRecoverActivity data = Robolectric.buildActivity(DataToRecoverActivity.class, next).setup().get();
        ProviderListFragment providers = (ProviderListFragment) data.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> providers.getPossibleItems().size() == 5);
        assertEquals("all supported preselected", 5, providers.getSelectedItems().size());
        assertTrue(data.findViewById(R.id.recoverButton).isEnabled());

        data.findViewById(R.id.recoverButton).performClick();
        Intent smsRequest = shadowOf(data).getNextStartedActivity();
        assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", smsRequest.getAction());
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
        ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(data).receiveResult(smsRequest, Activity.RESULT_OK, null);

        waitFor(() -> count(Telephony.Sms.CONTENT_URI, "body", "Hi Ann") == 1);
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title", "Review"));
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_display_name", "p.jpg"));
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
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(recover).getNextStartedActivity());
        Fragment password = recover.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(password instanceof ArchivePasswordFragment);

        ((EditText) password.getView().findViewById(R.id.archive_password)).setText("guess");
        password.getView().findViewById(R.id.archive_password_ok).performClick();
        TextView error = password.getView().findViewById(R.id.archive_password_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(recover.getString(R.string.archive_password_wrong), error.getText().toString());
        assertNull(shadowOf(recover).getNextStartedActivity());

        ((EditText) password.getView().findViewById(R.id.archive_password)).setText("secret");
        password.getView().findViewById(R.id.archive_password_ok).performClick();
        waitFor(() -> shadowOf(recover).peekNextStartedActivity() != null);
        Intent next = assertStarted(recover, DataToRecoverActivity.class);
        AndroidDeviceBrowser browser = (AndroidDeviceBrowser) next.getSerializableExtra("device_browser");
        assertEquals(5, browser.GetPossibleResources().size());
    }

    private DeviceBrowseRestoreActivity openCategories() throws Exception {
        BackupHost host = AppContextHolder.getComponent().getBackupHost();
        host.start();
        waitFor(host::isBound);
        AndroidDeviceBrowser browser = host.getEngine().browseCloud().getArchives().get(0).getDeviceBrowser();
        Intent intent = new Intent(app, DeviceBrowseRestoreActivity.class).putExtra("device_browser", browser);
        DeviceBrowseRestoreActivity activity = Robolectric.buildActivity(DeviceBrowseRestoreActivity.class, intent).setup().get();
        waitFor(() -> providers(activity).getPossibleItems().size() == 5);
        return activity;
    }

    private static ProviderListFragment providers(DeviceBrowseRestoreActivity activity) {
        return (ProviderListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tap(DeviceBrowseRestoreActivity activity, ProviderItem kind) {
        List<?> items = providers(activity).getPossibleItems();
        for (int i = 0; i < items.size(); i++)
            if (((SelectProviderItem) items.get(i)).getProviderItem() == kind)
                providers(activity).getListView().performItemClick(null, i, i);
    }

    private static DeviceSelection restoreAndGetSelection(DeviceBrowseRestoreActivity activity) {
        activity.findViewById(R.id.button_restore_all_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return DeviceSelection.of((DeviceReader) shadowOf(activity).getResultIntent().getSerializableExtra("device_reader"));
    }

    @Test
    public void categoriesRestoreAllOrSelected() throws Exception {
        backUpOldPhone(null);
        ShadowSms.setDefaultSmsPackage(app.getPackageName());
        DeviceBrowseRestoreActivity all = openCategories();
        DeviceSelection selection = restoreAndGetSelection(all);
        assertEquals(ProviderItem.GetSupportedItems(), selection.categories);
        // The caller hands the result to the restore.
        assertTrue(AppStartUtils.onDeviceBrowseResult(all, AppStartUtils.REQUEST_DEVICE_BROWSE, Activity.RESULT_OK, shadowOf(all).getResultIntent()));
        waitFor(() -> count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100") == 1);

        DeviceBrowseRestoreActivity some = openCategories();
        shadowOf(some).clickMenuItem(R.id.action_select);
        tap(some, ProviderItem.CONTACTS);
        tap(some, ProviderItem.CALENDARS);
        assertEquals(EnumSet.of(ProviderItem.CONTACTS, ProviderItem.CALENDARS), restoreAndGetSelection(some).categories);
    }

    @Test
    public void emptySelectionRestoresNothing() throws Exception {
        backUpOldPhone(null);
        DeviceBrowseRestoreActivity activity = openCategories();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertFalse(activity.findViewById(R.id.button_restore_all).isEnabled());
        activity.findViewById(R.id.button_restore_all_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        activity.findViewById(R.id.button_restore_all_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.start_restore_failed)));
    }

    @Test
    public void messagesWithoutTelephonyAreRefused() throws Exception {
        backUpOldPhone(null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        DeviceBrowseRestoreActivity activity = openCategories();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        tap(activity, ProviderItem.MESSAGES);
        activity.findViewById(R.id.button_restore_all_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        boolean dialog = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            dialog |= fragment instanceof MessageUnsupportedDialogFragment;
        assertTrue(dialog);
    }

    // ---- helpers

    private static Intent assertStarted(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private Uri insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long) values.put((String) pairs[i], (Long) value);
            else if (value instanceof Integer) values.put((String) pairs[i], (Integer) value);
            else values.put((String) pairs[i], (String) value);
        }
        return resolver.insert(uri, values);
    }

    private int count(Uri uri, String column, String value) {
        try (Cursor c = resolver.query(uri, null, column + " = ?", new String[]{value}, null)) {
            return c.getCount();
        }
    }
}
