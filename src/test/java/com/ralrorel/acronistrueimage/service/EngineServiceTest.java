/*
 * Robolectric tests that drive EngineService through BackupHost against files in a temporary
 * store. Setup starts the host, signs up one account and protects only contacts. Each test then
 * inserts contact rows, starts a backup, a restore or another call, and waits with idle or waitFor
 * before checking. SessionObserver callbacks read the notification with id 1 and the latest wake
 * lock at every progress step, so the checks see the state during an operation and not just after
 * it ends. Results are read back from JSON files under cloud/<login>/ in the store.
 */
package com.ralrorel.acronistrueimage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.acronistrueimage.BackupSettingsActivity;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver.SessionState;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.AppHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The service's backup and restore with their notification, wake lock and
 * alarms, and its other public calls, each reaching the stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServiceTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; every path checked
     * below is relative to its root.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private EngineService service;
    private BackupHost host;

    @Before
    public void signedUp() throws Exception {
        BackupScreensSupport.useStore(store);
        host = BackupScreensSupport.host();
        host.start();
        idle();
        service = host.getEngine();
        service.signUp(new Credentials("ann@example.com", "secret"), new AccountOptions("en", ""));
        idle();
        // With only contacts protected, a backup or analysis covers just the rows added by
        // addContact.
        service.getSettings().SetProtection(EnumSet.of(ProviderItem.CONTACTS));
    }

    /**
     * Reads the continuous flag from the account's settings.json, so suspending and turning it on
     * are checked by what reached disk.
     */
    private boolean continuous() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(store.getRoot(),
                "cloud/ann@example.com/settings.json").toPath()))).getBoolean("continuous");
    }

    /**
     * Every idle step in this class uses the same wait length.
     */
    private static void idle() {
        BackupScreensSupport.idleFor(2000);
    }

    /**
     * Inserts an empty raw contact, then a StructuredName data row linked to it through
     * raw_contact_id. In that row data1 holds the display name, which the backup and restore
     * checks search for.
     */
    private void addContact(String name) {
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put("raw_contact_id", id);
        row.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        row.put("data1", name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * Returns the notification posted with id 1. The tests expect null once the operation has
     * ended and the notification is gone.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void backupShowsProgressHoldsWakeLockAndSchedulesTheNextOne() throws Exception {
        addContact("Ann Lee");
        addContact("Bob Stone");
        List<String> progressTexts = new ArrayList<>();
        List<Boolean> wakeLockHeld = new ArrayList<>();
        SessionObserver observer = new SessionObserver() {
            @Override
            public void onStateChanged(SessionState state) {
            }

            @Override
            public void onProgress(SessionProgress progress) {
                // With two contacts the text reads step over total, so the two callbacks record
                // 1/2 and then 2/2.
                progressTexts.add(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)));
                wakeLockHeld.add(ShadowPowerManager.getLatestWakeLock().isHeld());
            }
        };
        service.addSessionObserver(observer);

        service.startBackup();
        idle();

        assertEquals(List.of("1/2", "2/2"), progressTexts);
        assertEquals(List.of(true, true), wakeLockHeld);
        // The wake lock is held at every progress step but not once the engine is back to Idle.
        assertFalse("released when Idle", ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull("notification gone", notification());
        assertTrue(service.archiveExists());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm is due one day after the last backup: 24 × 60 × 60 × 1000 = 86,400,000 ms
        // added to getLastBackupTime.
        assertEquals(service.getLastBackupTime().getTime() + 24L * 60 * 60 * 1000,
                shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // The backed-up contacts sit under the device's own id, so the path is built from
        // Device.getInstance().GetID().
        String contacts = new String(Files.readAllBytes(new File(store.getRoot(),
                "cloud/ann@example.com/" + com.ralrorel.engine.Device.getInstance().GetID() + "/contacts.json").toPath()));
        assertTrue(contacts.contains("Bob Stone"));
    }

    @Test
    public void canceledBackupEndsTheOperation() {
        service.startBackup();
        // Cancel is called before any idling, so the backup stops before it can write an archive.
        service.cancel();
        idle();
        assertNull(notification());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(SessionState.Value.Canceled, service.getSessionState().Current);
        assertFalse(service.archiveExists());

        // Resuming after a cancel runs the backup again until an archive exists.
        service.resume();
        idle();
        assertTrue("resume runs the backup again", service.archiveExists());
    }

    @Test
    public void otherCallsReachTheEngine() throws Exception {
        List<Object> answers = new ArrayList<>();
        // The answers list is read by index below, which assumes the four callbacks arrive in the
        // order the calls were made: device acquired, account info as a JSON string, company info,
        // feedback sent.
        service.checkDeviceAcquired(answers::add);
        service.fetchAccountInfo(answers::add);
        service.fetchCompanyInfo(answers::add);
        File log = store.newFile("log.txt");
        service.sendFeedback("It works", log, sent -> answers.add(sent));
        idle();
        // Before any backup exists, the device is not yet acquired.
        assertEquals(false, answers.get(0));
        assertEquals("ann@example.com", new JSONObject((String) answers.get(1)).getString("login"));
        assertNull("no company account", answers.get(2));
        assertEquals(true, answers.get(3));

        addContact("Ann Lee");
        service.analyse();
        idle();
        // A single contact was added before analyse, so the analysis counts exactly one.
        assertEquals(1, (int) service.getLastAnalysis().getItemCounts().get(ProviderItem.CONTACTS));

        service.startBackup();
        // Polls until the archive exists and the engine has returned to Idle, giving up at the 500
        // limit.
        BackupScreensSupport.waitFor(500, () -> service.archiveExists() && service.getEngineState().Current == EngineState.Value.Idle);
        // A second acquisition check is added at index 4, after the first four answers.
        service.checkDeviceAcquired(answers::add);
        idle();
        assertEquals("acquired once its backup exists", true, answers.get(4));

        service.suspendContinuousBackup();
        assertFalse(continuous());
        // With a screen of the app up, it is turned on again.
        Robolectric.buildActivity(BackupSettingsActivity.class).setup();
        AppHelper.tryTurnOnContinuousBackup(host);
        assertTrue(continuous());

        List<String> loggedOut = new ArrayList<>();
        service.addLogOutObserver(() -> loggedOut.add("told"));
        service.logOut();
        idle();
        assertEquals(List.of("told"), loggedOut);
        // The state is compared by enum name.
        assertEquals("SignedOut", service.getApplicationState().Current.name());
    }

    @Test
    public void restoreHoldsWakeLockAndNotificationWhileRowsAreWrittenBack() throws Exception {
        addContact("Ann Lee");
        addContact("Bob Stone");
        // Backs up the two contacts as an older phone, then wipes every raw contact so the restore
        // has to write them back.
        BackupScreensSupport.backUpAsOldPhone(store, EnumSet.of(ProviderItem.CONTACTS), null, 1L);
        BackupScreensSupport.wipe(ContactsContract.RawContacts.CONTENT_URI);
        List<Boolean> heldAndShown = new ArrayList<>();
        service.addSessionObserver(new SessionObserver() {
            @Override
            public void onStateChanged(SessionState state) {
            }

            @Override
            public void onProgress(SessionProgress progress) {
                // Each progress step records whether the wake lock is held and whether the
                // notification title is the recover_device string.
                heldAndShown.add(ShadowPowerManager.getLatestWakeLock().isHeld() && app.getString(R.string.recover_device)
                        .equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE))));
            }
        });

        // Selects contacts with a count of 2, matching the two rows that were backed up.
        service.startRestore(BackupScreensSupport.firstDeviceBrowser().Filter(Collections.singleton(
                new SelectProviderItem(ProviderItem.CONTACTS, SelectProviderItem.Types.SUPPORTED, 2))));
        BackupScreensSupport.waitFor(500, () -> service.getEngineState().Current == EngineState.Value.Idle);

        assertEquals(List.of(true, true), heldAndShown);
        // Exactly one Bob Stone row exists: the wipe removed the original, so this row came from
        // the restore.
        assertEquals(1, BackupScreensSupport.count(ContactsContract.Data.CONTENT_URI, "data1", "Bob Stone"));
        assertFalse("released when Idle", ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull("notification gone", notification());
    }
}
