package com.ralrorel.acronistrueimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.standin.DeviceArchiver;
import com.ralrorel.standin.StandInEngine;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: a fresh stand-in store, a signed-in cloud account, a finished backup
 * or another phone's backup, all through the app's own engine service; rows in the device's
 * stores; waiting on the main looper; what a screen started or shows.
 */
public final class BackupScreensSupport {
    private BackupScreensSupport() {
    }

    public static void useStore(TemporaryFolder temp) {
        System.setProperty("standin.store", temp.getRoot().getAbsolutePath());
        StandInEngine.reset();
    }

    /** Writes a file, its folders first. */
    public static void write(File file, Object content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.toString().getBytes());
    }

    /** The stand-in's state of ann@example.com signed in. */
    public static void signedIn(TemporaryFolder store) throws Exception {
        write(new File(store.getRoot(), "state.json"), "{\"login\": \"ann@example.com\"}");
    }

    /**
     * Backs up the device stand-in's categories as another phone of ann@example.com ("old-phone");
     * a non-null password protects the backup.
     */
    public static File backUpAsOldPhone(TemporaryFolder store, Set<ProviderItem> categories, String password,
                                        long lastBackup) throws Exception {
        File archive = new File(store.getRoot(), "cloud/ann@example.com/old-phone");
        for (DeviceArchiver.Step step : DeviceArchiver.backup(archive, categories))
            step.work.run();
        JSONObject info = new JSONObject().put("id", "old-phone").put("name", "Old phone").put("deviceId", "old-phone")
                .put("platform", "Android").put("kind", "mobile").put("lastBackup", lastBackup)
                .put("password", password == null ? JSONObject.NULL : password);
        Files.write(new File(archive, "archive.json").toPath(), info.toString().getBytes());
        return archive;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(0, condition);
    }

    /** The same, letting the clock run by a step (if not 0) each time, so delayed messages come due. */
    public static void waitFor(long stepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (stepMillis == 0)
                idle();
            else
                idleFor(stepMillis);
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

    public static BackupHost host() {
        return AppContextHolder.getComponent().getBackupHost();
    }

    public static EngineService engine() throws Exception {
        BackupHost host = host();
        host.start();
        idle();
        return host.getEngine();
    }

    /** The device browser of the first backup in the cloud, as the backups list hands it on. */
    public static AndroidDeviceBrowser firstDeviceBrowser() throws Exception {
        BackupHost host = host();
        host.start();
        waitFor(host::isBound);
        return host.getEngine().browseCloud().getArchives().get(0).getDeviceBrowser();
    }

    public static EngineService signUp() throws Exception {
        EngineService engine = engine();
        engine.signUp(new Credentials("ann@example.com", "secret"), new AccountOptions("en", null));
        idle();
        return engine;
    }

    /**
     * Signs up and runs one backup to its end; a non-null password encrypts it.
     */
    public static EngineService signUpAndBackUp(String password) throws Exception {
        EngineService engine = signUp();
        if (password != null)
            engine.setArchivePassword(password);
        engine.startBackup();
        waitFor(500, () -> engine.archiveExists() && engine.getEngineState().Current == EngineState.Value.Idle);
        return engine;
    }

    /** Types a password and its confirmation into the password page under root and taps OK. */
    public static void enterPassword(View root, String password, String confirmation) {
        ((EditText) root.findViewById(R.id.password)).setText(password);
        ((EditText) root.findViewById(R.id.password_confirm)).setText(confirmation);
        root.findViewById(R.id.password_ok_button).performClick();
        idle();
    }

    /** The screen the app started last, or null. */
    public static String routedTo() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static Intent assertStarted(Activity activity, Class<?> screen) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the view or one below it shows exactly this text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    // ---- the device's stores

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Inserts a row of column/value pairs (String, Integer or Long values). */
    public static Uri insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long) values.put((String) pairs[i], (Long) value);
            else if (value instanceof Integer) values.put((String) pairs[i], (Integer) value);
            else values.put((String) pairs[i], (String) value);
        }
        return resolver().insert(uri, values);
    }

    /** A contact with a name and a mobile phone, and the work email and home address unless null; its raw contact id. */
    public static long contact(String name, String phone, String email, String address) {
        long raw = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", phone, "data2", Phone.TYPE_MOBILE);
        if (email != null)
            insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", Email.CONTENT_ITEM_TYPE, "data1", email, "data2", Email.TYPE_WORK);
        if (address != null)
            insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", StructuredPostal.CONTENT_ITEM_TYPE, "data1", address, "data2", StructuredPostal.TYPE_HOME);
        return raw;
    }

    /** A calendar of ann@example.com; its id. */
    public static long calendar(String name) {
        return ContentUris.parseId(insert(CalendarContract.Calendars.CONTENT_URI, "account_name", "ann@example.com", "calendar_displayName", name));
    }

    /** An hour-long event in UTC. */
    public static void event(long calendar, String title, long start) {
        insert(CalendarContract.Events.CONTENT_URI, "calendar_id", calendar, "title", title, "dtstart", start, "dtend", start + 3600000L, "eventTimezone", "UTC");
    }

    public static void sms(String address, String body, long date, int type) {
        insert(Telephony.Sms.CONTENT_URI, "address", address, "body", body, "date", date, "type", type);
    }

    /** Deletes every row of each store. */
    public static void wipe(Uri... uris) {
        for (Uri uri : uris)
            resolver().delete(uri, null, null);
    }

    public static int count(Uri uri) {
        return count(uri, null, null);
    }

    /** The rows whose column holds the value (every row with a null column). */
    public static int count(Uri uri, String column, String value) {
        try (Cursor c = column == null ? resolver().query(uri, null, null, null, null)
                : resolver().query(uri, null, column + " = ?", new String[]{value}, null)) {
            return c.getCount();
        }
    }
}
