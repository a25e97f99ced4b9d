package com.ralrorel.engine.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.engine.tools.JSONTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads this device's contacts for backup and writes backed-up contacts back, through the
 * ContactsContract provider.
 * <p>
 * A contact is one raw contact as JSON: {"id", "display_name", "account_name", "account_type",
 * "data": [rows]}, each row a ContactsContract.Data row as ContentValues JSON with "mimetype" and
 * its "data1".."data6" (a photo row also "data15", Base64). The id is a digest of the display
 * name and the rows, so the same contact gets the same id on every read and on any device.
 */
public class ContactProvider {
    private static final String[] DATA_COLUMNS = {
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA6,
            ContactsContract.Data.DATA15
    };

    private final ContentResolver resolver;
    private Set<String> existingIds;

    public ContactProvider() {
        resolver = AppContextHolder.getAppContext().getContentResolver();
    }

    /**
     * Every raw contact that is not marked deleted, in the provider's order.
     */
    public List<JSONObject> readAll() throws JSONException {
        List<JSONObject> contacts = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME,
                        ContactsContract.RawContacts.ACCOUNT_TYPE},
                ContactsContract.RawContacts.DELETED + " = 0", null, ContactsContract.RawContacts._ID)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONArray data = readData(cursor.getLong(0));
                JSONObject contact = new JSONObject();
                contact.put("display_name", displayName(data));
                contact.put("data", data);
                contact.put("id", idOf(contact));
                contact.put("account_name", cursor.getString(1));
                contact.put("account_type", cursor.getString(2));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Inserts the contact as a new raw contact of the device (no account) with its data rows.
     * Returns false, writing nothing, when the device already holds a contact with the same id.
     */
    public boolean write(JSONObject contact) throws JSONException {
        String id = idOf(contact);
        if (existingIds().contains(id))
            return false;

        ContentValues rawContact = new ContentValues();
        rawContact.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        rawContact.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, rawContact);
        long rawContactId = ContentUris.parseId(rawContactUri);

        JSONArray data = contact.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            ContentValues row = JSONTools.JSONToContentValues(data.getJSONObject(i));
            row.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            String photo = row.getAsString(ContactsContract.Data.DATA15);
            if (photo != null)
                row.put(ContactsContract.Data.DATA15, Base64.decode(photo, Base64.NO_WRAP));
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        existingIds.add(id);
        return true;
    }

    private JSONArray readData(long rawContactId) throws JSONException {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_COLUMNS,
                ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{String.valueOf(rawContactId)},
                ContactsContract.Data._ID)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = JSONTools.cursorRowToContentValues(cursor);
                if (!ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(
                        row.getAsString(ContactsContract.Data.MIMETYPE)))
                    row.remove(ContactsContract.Data.DATA15);
                rows.put(JSONTools.ContentValuesToJSON(row));
            }
        }
        return rows;
    }

    /**
     * The structured name's display name, or null when the contact has none.
     */
    private static Object displayName(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            JSONObject row = data.optJSONObject(i);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(
                    row.optString(ContactsContract.Data.MIMETYPE))
                    && row.has(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))
                return row.optString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        }
        return JSONObject.NULL;
    }

    private static String idOf(JSONObject contact) throws JSONException {
        JSONObject content = new JSONObject();
        content.put("display_name", contact.isNull("display_name") ? JSONObject.NULL : contact.get("display_name"));
        content.put("data", contact.optJSONArray("data"));
        return "contact-" + JSONTools.digest(content);
    }

    private Set<String> existingIds() throws JSONException {
        if (existingIds == null) {
            existingIds = new HashSet<>();
            for (JSONObject contact : readAll())
                existingIds.add(contact.getString("id"));
        }
        return existingIds;
    }
}
