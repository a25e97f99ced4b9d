package com.ralrorel.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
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
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.CalendarBrowseActivity;
import com.ralrorel.acronistrueimage.CalendarDetailBrowseActivity;
import com.ralrorel.acronistrueimage.ContactBrowseActivity;
import com.ralrorel.acronistrueimage.ContactDetailBrowseActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.MessageBrowseActivity;
import com.ralrorel.acronistrueimage.MessageDetailBrowseActivity;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.standin.DeviceArchiver;
import com.ralrorel.standin.StandInEngine;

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
import java.util.Set;
import java.util.function.BooleanSupplier;

/** J14-J16: a device backup's contacts, calendars and messages: lists, details, restore. */
@RunWith(RobolectricTestRunner.class)
public class DeviceItemsBrowseTest {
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
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Files.write(new File(temp.getRoot(), "state.json").toPath(), "{\"login\": \"ann@example.com\"}".getBytes());
    }

    /** Backs up the device stand-in as another phone, then wipes the device stores. */
    private void backUpOldPhone(Set<ProviderItem> categories) throws Exception {
        contact("Zoe Park", "+1 555 0103", null, null);
        contact("Ann Lee", "+1 555 0101", "ann@example.com", "1 Main St, Springfield");
        contact("bob Stone", "+1 555 0102", null, null);
        long work = ContentUris.parseId(insert(CalendarContract.Calendars.CONTENT_URI, "account_name", "ann@example.com", "calendar_displayName", "Work"));
        long home = ContentUris.parseId(insert(CalendarContract.Calendars.CONTENT_URI, "account_name", "ann@example.com", "calendar_displayName", "Home"));
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", work, "title", "Review", "dtstart", 1700000000000L, "dtend", 1700003600000L, "eventTimezone", "UTC");
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", home, "title", "Dinner", "dtstart", 1700100000000L, "dtend", 1700103600000L, "eventTimezone", "UTC");
        insert(Telephony.Sms.CONTENT_URI, "address", "+1 555 0101", "body", "Old hello", "date", 1700000000000L, "type", 1);
        insert(Telephony.Sms.CONTENT_URI, "address", "+1 555 0101", "body", "Old reply", "date", 1700000100000L, "type", 2);
        insert(Telephony.Sms.CONTENT_URI, "address", "+1 555 0102", "body", "New one", "date", 1700900000000L, "type", 1);

        File archive = new File(temp.getRoot(), "cloud/ann@example.com/old-phone");
        DeviceArchiver.backup(archive, categories, null);
        JSONObject info = new JSONObject().put("id", "old-phone").put("name", "Old phone").put("deviceId", "old-phone")
                .put("platform", "Android").put("kind", "mobile").put("lastBackup", System.currentTimeMillis())
                .put("password", JSONObject.NULL);
        Files.write(new File(archive, "archive.json").toPath(), info.toString().getBytes());

        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
    }

    private void contact(String name, String phone, String email, String address) {
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", phone, "data2", Phone.TYPE_MOBILE);
        if (email != null)
            insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", Email.CONTENT_ITEM_TYPE, "data1", email, "data2", Email.TYPE_WORK);
        if (address != null)
            insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", StructuredPostal.CONTENT_ITEM_TYPE, "data1", address, "data2", StructuredPostal.TYPE_HOME);
    }

    /** Opens a category screen of the backup as the category list does. */
    private <T extends BrowseActivity> T open(Class<T> screen) throws Exception {
        BackupHost host = AppContextHolder.getComponent().getBackupHost();
        host.start();
        waitFor(host::isBound);
        AndroidDeviceBrowser browser = host.getEngine().browseCloud().getArchives().get(0).getDeviceBrowser();
        Intent intent = new Intent(app, screen).putExtra("device_browser", browser).putExtra("restore_supported", true);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> list(activity).getListAdapter() != null);
        return activity;
    }

    private static ListFragment list(Activity activity) {
        return (ListFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of the list with its own row view, as a touch would. */
    private static void tapRow(Activity activity, int position) {
        ListView listView = list(activity).getListView();
        ListAdapter adapter = listView.getAdapter();
        listView.performItemClick(adapter.getView(position, null, listView), position, position);
    }

    private static void longPressRow(Activity activity, int position) {
        ListView listView = list(activity).getListView();
        View row = listView.getAdapter().getView(position, null, listView);
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, position, position);
    }

    @Test
    public void contactsSortedDetailAndRestoreOne() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CONTACTS));
        ContactBrowseActivity contacts = open(ContactBrowseActivity.class);
        assertEquals(app.getString(R.string.contacts), contacts.getSupportActionBar().getTitle().toString());
        ListAdapter adapter = list(contacts).getListAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Ann Lee", ((ContactItem) adapter.getItem(0)).GetDisplayName());
        assertEquals("bob Stone", ((ContactItem) adapter.getItem(1)).GetDisplayName());
        assertEquals("Zoe Park", ((ContactItem) adapter.getItem(2)).GetDisplayName());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.button_restore_layout).getVisibility());

        tapRow(contacts, 0);
        Intent detail = assertStarted(contacts, ContactDetailBrowseActivity.class);
        ContactDetailBrowseActivity activity = Robolectric.buildActivity(ContactDetailBrowseActivity.class, detail).setup().get();
        RecyclerView sections = activity.findViewById(R.id.recyclerView);
        waitFor(() -> sections.getAdapter() != null);
        assertEquals("phones, emails, address", 3, sections.getAdapter().getItemCount());
        sections.measure(0, 0);
        sections.layout(0, 0, 1000, 2000);
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "+1 555 0101"));
        assertTrue(shows(root, "ann@example.com"));
        assertTrue(shows(root, "1 Main St, Springfield"));
        assertTrue(shows(root, app.getString(R.string.type_mobile)));

        activity.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0101") == 1);
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0102"));
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void contactsSelectSeveralAndRestore() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CONTACTS));
        ContactBrowseActivity contacts = open(ContactBrowseActivity.class);
        longPressRow(contacts, 1);
        assertTrue(contacts.isRestoreMode());
        tapRow(contacts, 2);
        assertEquals(app.getString(R.string.action_recover), ((TextView) contacts.findViewById(R.id.button_restore)).getText().toString());
        contacts.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0103") == 1);
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0102"));
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0101"));
    }

    @Test
    public void calendarDetailAndRestore() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CALENDARS));
        CalendarBrowseActivity calendars = open(CalendarBrowseActivity.class);
        ListAdapter adapter = list(calendars).getListAdapter();
        assertEquals("account heading and two calendars", 3, adapter.getCount());
        View root = calendars.getWindow().getDecorView();
        int work = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (shows(adapter.getView(i, null, (ViewGroup) root), "Work"))
                work = i;
        assertTrue(work > 0);

        tapRow(calendars, work);
        Intent detail = assertStarted(calendars, CalendarDetailBrowseActivity.class);
        CalendarDetailBrowseActivity activity = Robolectric.buildActivity(CalendarDetailBrowseActivity.class, detail).setup().get();
        assertTrue(shows(activity.getWindow().getDecorView(), "Work"));
        assertTrue(shows(activity.getWindow().getDecorView(), "ann@example.com"));

        activity.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(CalendarContract.Events.CONTENT_URI, "title", "Review") == 1);
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI, "title", "Dinner"));
    }

    @Test
    public void messageThreadsNewestFirstThenSelectAndRestore() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.MESSAGES));
        MessageBrowseActivity threads = open(MessageBrowseActivity.class);
        ListAdapter adapter = list(threads).getListAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("+1 555 0102", ((MessageThreadItem) adapter.getItem(0)).GetRecipientsDisplayName());
        assertEquals("+1 555 0101", ((MessageThreadItem) adapter.getItem(1)).GetRecipientsDisplayName());

        tapRow(threads, 1);
        Intent detail = assertStarted(threads, MessageDetailBrowseActivity.class);
        MessageDetailBrowseActivity messages = Robolectric.buildActivity(MessageDetailBrowseActivity.class, detail).setup().get();
        waitFor(() -> list(messages).getListAdapter() != null);
        assertEquals("+1 555 0101", messages.getSupportActionBar().getTitle().toString());
        assertEquals(2, list(messages).getListAdapter().getCount());

        shadowOf(messages).clickMenuItem(R.id.action_select);
        assertTrue(messages.isRestoreMode());
        tapRow(messages, 1);
        messages.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(Telephony.Sms.CONTENT_URI, "body", "Old reply") == 1);
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "body", "Old hello"));
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "body", "New one"));
    }

    @Test
    public void emptyCategoryShowsEmptyStateAndNoRestore() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CALENDARS));
        // The archive holds no contacts file at all.
        ContactBrowseActivity contacts = open(ContactBrowseActivity.class);
        assertEquals(0, list(contacts).getListAdapter().getCount());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.empty_icon).getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.button_restore_layout).getVisibility());
        shadowOf(contacts).clickMenuItem(R.id.action_select);
        assertFalse(contacts.isRestoreMode());
    }

    @Test
    public void restoreModeSelectionToggling() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CONTACTS));
        ContactBrowseActivity contacts = open(ContactBrowseActivity.class);
        View restore = contacts.findViewById(R.id.button_restore);
        assertTrue("restore all outside selection mode", restore.isEnabled());

        shadowOf(contacts).clickMenuItem(R.id.action_select);
        assertTrue(contacts.isRestoreMode());
        assertEquals(String.format(app.getString(R.string.selected), 0), contacts.getSupportActionBar().getTitle().toString());
        assertFalse("nothing selected", restore.isEnabled());

        tapRow(contacts, 0);
        assertEquals(String.format(app.getString(R.string.selected), 1), contacts.getSupportActionBar().getTitle().toString());
        assertTrue(restore.isEnabled());
        tapRow(contacts, 0);
        assertEquals(String.format(app.getString(R.string.selected), 0), contacts.getSupportActionBar().getTitle().toString());
        assertFalse(restore.isEnabled());

        shadowOf(contacts).clickMenuItem(R.id.action_select_all);
        assertEquals(String.format(app.getString(R.string.selected), 3), contacts.getSupportActionBar().getTitle().toString());

        contacts.onBackPressed();
        assertFalse(contacts.isRestoreMode());
        assertFalse(contacts.isFinishing());
        assertEquals(app.getString(R.string.contacts), contacts.getSupportActionBar().getTitle().toString());
        assertFalse(((ContactItem) list(contacts).getListAdapter().getItem(0)).isSelected());
        assertTrue(restore.isEnabled());
    }

    // ---- helpers

    private static Intent assertStarted(Activity activity, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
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
