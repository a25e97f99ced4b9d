/*
 * Checks the screens that browse the contacts, calendars and messages of a device backup. setUp
 * points storage at a temporary folder, runs AsyncTask work inline, grants contact, calendar and
 * SMS permissions, makes the app the default SMS package and signs in. Each test then calls
 * backUpOldPhone with the categories it needs, which fills the device providers, archives them and
 * wipes them. After that, any row found in a provider can only have come from a restore. Screens
 * are opened with open or through the category list, and each list is read from the fragment in
 * R.id.content_frame once its adapter is set.
 */
package com.ralrorel.browse;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.assertStarted;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.backUpAsOldPhone;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.calendar;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.contact;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.count;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.event;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.shows;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.sms;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.waitFor;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.wipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.CalendarBrowseActivity;
import com.ralrorel.acronistrueimage.CalendarDetailBrowseActivity;
import com.ralrorel.acronistrueimage.ContactBrowseActivity;
import com.ralrorel.acronistrueimage.ContactDetailBrowseActivity;
import com.ralrorel.acronistrueimage.DeviceBrowseRestoreActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.MessageBrowseActivity;
import com.ralrorel.acronistrueimage.MessageDetailBrowseActivity;
import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;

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

import java.util.EnumSet;
import java.util.Set;

/** A device backup's contacts, calendars and messages: lists, details, restore. */
@RunWith(RobolectricTestRunner.class)
public class DeviceItemsBrowseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackupScreensSupport.useStore(temp);
        // Runs AsyncTask work at once on the calling thread, so the loaders that fill the lists
        // finish during setup or inside the next waitFor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_SMS);
        // Android lets only the default SMS app write to the SMS provider, so message restores
        // need this.
        ShadowSms.setDefaultSmsPackage(app.getPackageName());
        BackupScreensSupport.signedIn(temp);
    }

    /** Backs up the device stand-in as another phone, then wipes the device stores. */
    private void backUpOldPhone(Set<ProviderItem> categories) throws Exception {
        // Three contacts are made in non-alphabetical order, and one name starts in lower case.
        // The order the list test expects shows that sorting is by name and ignores case.
        contact("Zoe Park", "+1 555 0103", null, null);
        long ann = contact("Ann Lee", "+1 555 0101", "ann@example.com", "1 Main St, Springfield");
        // A homepage website row is added by hand to the contact that has email and address. This
        // gives it a fourth detail section, which the detail test counts.
        BackupScreensSupport.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", ann, "mimetype",
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, "data1", "ann.example.com",
                "data2", ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
        contact("bob Stone", "+1 555 0102", null, null);
        // Two calendars with one event each, so restoring one calendar can be told apart from
        // restoring both.
        event(calendar("Work"), "Review", 1700000000000L);
        event(calendar("Home"), "Dinner", 1700100000000L);
        // Two messages share one number. The third goes to another number with a larger timestamp,
        // making that thread the newest.
        sms("+1 555 0101", "Old hello", 1700000000000L, 1);
        sms("+1 555 0101", "Old reply", 1700000100000L, 2);
        sms("+1 555 0102", "New one", 1700900000000L, 1);

        // categories limits what goes into the archive, so a category left out has no data file
        // there, as the empty-category test relies on.
        backUpAsOldPhone(temp, categories, null, System.currentTimeMillis());
        // The wipe runs after the backup, so the providers start empty and counts after a restore
        // measure only restored rows.
        wipe(ContactsContract.RawContacts.CONTENT_URI, CalendarContract.Calendars.CONTENT_URI, Telephony.Sms.CONTENT_URI);
    }

    /** Opens a category screen of the backup as the category list does. */
    private <T extends BrowseActivity> T open(Class<T> screen) throws Exception {
        // The screen reads the backup through the first device browser. The restore_supported
        // extra is set on every screen this helper opens.
        Intent intent = new Intent(app, screen).putExtra("device_browser", BackupScreensSupport.firstDeviceBrowser())
                .putExtra("restore_supported", true);
        return started(screen, intent);
    }

    private static <T extends BrowseActivity> T started(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The list is loaded after setup returns, so tests wait until the list fragment has an
        // adapter before reading it.
        waitFor(() -> list(activity).getListAdapter() != null);
        return activity;
    }

    /** Opens the contacts of the backup as the user does: a tap on their row of its category list. */
    private ContactBrowseActivity openContactsFromCategories() throws Exception {
        Intent intent = new Intent(app, DeviceBrowseRestoreActivity.class).putExtra("device_browser", BackupScreensSupport.firstDeviceBrowser());
        DeviceBrowseRestoreActivity categories = Robolectric.buildActivity(DeviceBrowseRestoreActivity.class, intent).setup().get();
        // The category list is a support fragment, unlike the framework ListFragment the category
        // screens hold and list reads.
        ProviderListFragment providers = (ProviderListFragment) categories.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> providers.getListAdapter() != null);
        // Contacts must be the first possible item, because the click below taps position 0.
        assertEquals(ProviderItem.CONTACTS, ((SelectProviderItem) providers.getPossibleItems().get(0)).getProviderItem());
        // The click goes to position 0, the contacts row checked above, with no row view.
        providers.getListView().performItemClick(null, 0, 0);
        // The intent the category list started is used to build the contacts screen, as the system
        // would.
        return started(ContactBrowseActivity.class, assertStarted(categories, ContactBrowseActivity.class));
    }

    private static ListFragment list(Activity activity) {
        // The category screens keep a framework ListFragment, so it is found through
        // getFragmentManager rather than the support manager.
        return (ListFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of the list with its own row view, as a touch would. */
    private static void tapRow(Activity activity, int position) {
        ListView listView = list(activity).getListView();
        ListAdapter adapter = listView.getAdapter();
        // The row view is built from the adapter, so listeners that read the clicked view see a
        // real row. The position is also passed as the row id.
        listView.performItemClick(adapter.getView(position, null, listView), position, position);
    }

    private static void longPressRow(Activity activity, int position) {
        ListView listView = list(activity).getListView();
        View row = listView.getAdapter().getView(position, null, listView);
        // The long-click listener is called directly, with a freshly built row view and the
        // position as its id.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, position, position);
    }

    @Test
    public void contactsSortedDetailAndRestoreOne() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CONTACTS));
        ContactBrowseActivity contacts = openContactsFromCategories();
        assertEquals(app.getString(R.string.contacts), contacts.getSupportActionBar().getTitle().toString());
        ListAdapter adapter = list(contacts).getListAdapter();
        // All three backed-up contacts are listed.
        assertEquals(3, adapter.getCount());
        assertEquals("Ann Lee", ((ContactItem) adapter.getItem(0)).GetDisplayName());
        // The lower-case name sorts between the two capitalised ones, which shows the ordering
        // ignores case.
        assertEquals("bob Stone", ((ContactItem) adapter.getItem(1)).GetDisplayName());
        assertEquals("Zoe Park", ((ContactItem) adapter.getItem(2)).GetDisplayName());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.button_restore_layout).getVisibility());

        // Outside selection mode, a tap on the first row opens its detail screen instead of
        // selecting it.
        tapRow(contacts, 0);
        Intent detail = assertStarted(contacts, ContactDetailBrowseActivity.class);
        ContactDetailBrowseActivity activity = Robolectric.buildActivity(ContactDetailBrowseActivity.class, detail).setup().get();
        RecyclerView sections = activity.findViewById(R.id.recyclerView);
        waitFor(() -> sections.getAdapter() != null);
        assertEquals("phones, emails, address, website", 4, sections.getAdapter().getItemCount());
        // The recycler view is measured and laid out by hand so it binds its rows. Without this
        // pass there are no row views for shows to search.
        sections.measure(0, 0);
        sections.layout(0, 0, 1000, 2000);
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "+1 555 0101"));
        assertTrue(shows(root, "ann@example.com"));
        assertTrue(shows(root, "1 Main St, Springfield"));
        assertTrue(shows(root, app.getString(R.string.type_mobile)));
        assertTrue(shows(root, "ann.example.com"));

        // Restore on the detail screen restores only this contact: its number comes back once and
        // another contact's number does not.
        activity.findViewById(R.id.button_restore_layout).performClick();
        BackupScreensSupport.waitFor(500, () -> count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0101") == 1);
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0102"));
        // After the restore, the screen hands over to the main activity.
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void contactsSelectSeveralAndRestore() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CONTACTS));
        ContactBrowseActivity contacts = open(ContactBrowseActivity.class);
        // The long press enters selection mode and selects row 1. The tap on row 2 then adds it,
        // so two contacts are restored below.
        longPressRow(contacts, 1);
        assertTrue(contacts.isRestoreMode());
        tapRow(contacts, 2);
        assertEquals(app.getString(R.string.action_recover), ((TextView) contacts.findViewById(R.id.button_restore)).getText().toString());
        contacts.findViewById(R.id.button_restore_layout).performClick();
        waitFor(500, () -> count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0103") == 1
                && count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0102") == 1);
        // The unselected first row is not restored.
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0101"));
    }

    @Test
    public void calendarDetailAndRestore() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CALENDARS));
        CalendarBrowseActivity calendars = open(CalendarBrowseActivity.class);
        ListAdapter adapter = list(calendars).getListAdapter();
        // Besides the two calendars, the list has a heading row for the account.
        assertEquals("account heading and two calendars", 3, adapter.getCount());
        View root = calendars.getWindow().getDecorView();
        // No position is assumed for the calendar: each row view is built and searched for its
        // name. work stays -1 if no row matches.
        int work = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (shows(adapter.getView(i, null, (ViewGroup) root), "Work"))
                work = i;
        // Position 0 is the heading, so the calendar has to come after it.
        assertTrue(work > 0);

        tapRow(calendars, work);
        Intent detail = assertStarted(calendars, CalendarDetailBrowseActivity.class);
        CalendarDetailBrowseActivity activity = Robolectric.buildActivity(CalendarDetailBrowseActivity.class, detail).setup().get();
        assertTrue(shows(activity.getWindow().getDecorView(), "Work"));
        assertTrue(shows(activity.getWindow().getDecorView(), "ann@example.com"));

        // Restoring this calendar brings back its own event but not the other calendar's event.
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
        // Threads are listed newest first: the number whose only message has the latest timestamp
        // comes first.
        assertEquals("+1 555 0102", ((MessageThreadItem) adapter.getItem(0)).GetRecipientsDisplayName());
        assertEquals("+1 555 0101", ((MessageThreadItem) adapter.getItem(1)).GetRecipientsDisplayName());

        tapRow(threads, 1);
        Intent detail = assertStarted(threads, MessageDetailBrowseActivity.class);
        MessageDetailBrowseActivity messages = Robolectric.buildActivity(MessageDetailBrowseActivity.class, detail).setup().get();
        waitFor(() -> list(messages).getListAdapter() != null);
        // The title of the message screen is the thread's number.
        assertEquals("+1 555 0101", messages.getSupportActionBar().getTitle().toString());
        assertEquals(2, list(messages).getListAdapter().getCount());

        // Selection mode is entered from the menu here, not by a long press. Only the reply is
        // restored below, so row 1 holds the later message of the thread.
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
        // Nothing was archived for contacts, so the list opens with no rows.
        assertEquals(0, list(contacts).getListAdapter().getCount());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.empty_icon).getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.button_restore_layout).getVisibility());
        // With no items, the select action does not turn restore mode on.
        shadowOf(contacts).clickMenuItem(R.id.action_select);
        assertFalse(contacts.isRestoreMode());
    }

    @Test
    public void restoreModeSelectionToggling() throws Exception {
        backUpOldPhone(EnumSet.of(ProviderItem.CONTACTS));
        ContactBrowseActivity contacts = open(ContactBrowseActivity.class);
        View restore = contacts.findViewById(R.id.button_restore);
        // Outside selection mode the button restores everything, so it is enabled.
        assertTrue("restore all outside selection mode", restore.isEnabled());

        shadowOf(contacts).clickMenuItem(R.id.action_select);
        assertTrue(contacts.isRestoreMode());
        // The title becomes the selected-count format filled in with the number chosen, which
        // starts at 0 and leaves the button disabled.
        assertEquals(String.format(app.getString(R.string.selected), 0), contacts.getSupportActionBar().getTitle().toString());
        assertFalse("nothing selected", restore.isEnabled());

        tapRow(contacts, 0);
        assertEquals(String.format(app.getString(R.string.selected), 1), contacts.getSupportActionBar().getTitle().toString());
        assertTrue(restore.isEnabled());
        // A second tap on the same row deselects it, so the count goes back to 0 and the button is
        // disabled again.
        tapRow(contacts, 0);
        assertEquals(String.format(app.getString(R.string.selected), 0), contacts.getSupportActionBar().getTitle().toString());
        assertFalse(restore.isEnabled());

        // Select all marks all three contacts.
        shadowOf(contacts).clickMenuItem(R.id.action_select_all);
        assertEquals(String.format(app.getString(R.string.selected), 3), contacts.getSupportActionBar().getTitle().toString());

        // In selection mode, back leaves the mode and clears the selection instead of finishing
        // the activity.
        contacts.onBackPressed();
        assertFalse(contacts.isRestoreMode());
        assertFalse(contacts.isFinishing());
        assertEquals(app.getString(R.string.contacts), contacts.getSupportActionBar().getTitle().toString());
        assertFalse(((ContactItem) list(contacts).getListAdapter().getItem(0)).isSelected());
        assertTrue(restore.isEnabled());
    }
}
