package com.ralrorel.standin;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.calendar;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.contact;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.count;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.event;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.insert;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.wipe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Telephony;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.tools.JSONTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Runs under StubApp (robolectric.properties), which registers SystemProvider for the device's stores. */
@RunWith(RobolectricTestRunner.class)
public class DeviceArchiverTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void backsUpWipesAndRestores() throws Exception {
        long contact = contact("Ann Lee", "+1 555 0100", null, null);
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", contact, "mimetype", Email.CONTENT_ITEM_TYPE, "data1", "ann@example.com", "data2", Email.TYPE_HOME);
        event(calendar("Work"), "Review", 1700000000000L);
        insert(Telephony.Sms.CONTENT_URI, "address", "+1 555 0100", "body", "Hi Ann", "date", 1700000000000L, "type", 1, "read", 1);
        byte[] bytes = {1, 2, 3, 4, 5};
        File photo = temp.newFile("p.jpg");
        Files.write(photo.toPath(), bytes);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", photo.getPath(), "_display_name", "p.jpg", "mime_type", "image/jpeg", "_size", 5, "datetaken", 1700000000000L);

        File archive = temp.newFolder("archive");
        int[] progress = new int[2];
        assertEquals(4, DeviceArchiver.backup(archive, ProviderItem.GetSupportedItems(), (category, done, total) -> {
            progress[0] = done;
            progress[1] = total;
        }));
        assertArrayEquals(new int[]{4, 4}, progress);
        JSONObject contacts = DeviceArchiver.read(archive, ProviderItem.CONTACTS);
        JSONObject phone = contacts.getJSONArray("items").getJSONObject(0).getJSONArray("data").getJSONObject(1);
        assertEquals(Phone.TYPE_MOBILE, (int) JSONTools.JSONToContentValues(new JSONObject(phone.toString())).getAsInteger("data2"));
        String photoFile = DeviceArchiver.read(archive, ProviderItem.PHOTOS).getJSONArray("items").getJSONObject(0).getString("file");
        assertArrayEquals(bytes, Files.readAllBytes(new File(archive, photoFile).toPath()));

        wipe(ContactsContract.RawContacts.CONTENT_URI, CalendarContract.Calendars.CONTENT_URI, Telephony.Sms.CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI, "title", "Review"));

        assertEquals(4, DeviceArchiver.restore(archive, ProviderItem.GetSupportedItems(), null, null));
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data1", "+1 555 0100"));
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data1", "ann@example.com"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title", "Review"));
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "body", "Hi Ann"));
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"},
                "_display_name = ?", new String[]{"p.jpg"}, null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(bytes, Files.readAllBytes(new File(c.getString(0)).toPath()));
        }
        // The same backup again: every item is already there, and the ids are unchanged.
        assertEquals(0, DeviceArchiver.restore(archive, ProviderItem.GetSupportedItems(), null, null));
        File again = temp.newFolder("again");
        DeviceArchiver.backup(again, ProviderItem.GetSupportedItems(), null);
        for (String name : new String[]{"contacts.json", "calendars.json", "messages.json"})
            assertEquals(name, ids(new File(archive, name)), ids(new File(again, name)));
    }

    /** Every "id" in the file, in order. */
    private static List<String> ids(File file) throws Exception {
        List<String> ids = new ArrayList<>();
        collectIds(new JSONObject(new String(Files.readAllBytes(file.toPath()))), ids);
        return ids;
    }

    private static void collectIds(Object json, List<String> ids) {
        if (json instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) json).length(); i++) collectIds(((JSONArray) json).opt(i), ids);
        if (json instanceof JSONObject) {
            if (((JSONObject) json).has("id")) ids.add(((JSONObject) json).optString("id"));
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); )
                collectIds(((JSONObject) json).opt(keys.next()), ids);
        }
    }
}
