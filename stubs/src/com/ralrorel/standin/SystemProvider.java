/*
 * Imitates the device's Contacts, Calendar, SMS and MediaStore providers, each registered
 * authority over its own in-memory SQLite database.
 */
package com.ralrorel.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's own system content providers: Contacts (com.android.contacts),
 * Calendar (com.android.calendar), SMS (sms) and MediaStore (media). Registered once per
 * authority (each registration is its own in-memory SQLite database); one table per authority +
 * URI path (content://com.android.contacts/raw_contacts -> com_android_contacts_raw_contacts,
 * content://sms -> sms), a trailing numeric segment is the row's _id, query parameters (such as
 * caller_is_syncadapter) are ignored. The tables the app's providers use start with the real
 * columns, types and defaults (deleted = 0, ...); other columns are added when first written or
 * asked for. As the real providers do: an SMS without thread_id joins its address's thread,
 * deleting raw contacts or calendars deletes their data rows or events, and deleting media rows
 * deletes their files (_data).
 */
public class SystemProvider extends ContentProvider {
    private static final Map<String, String> SCHEMAS = new HashMap<>();

    static {
        // Typed as in the real providers, so a selection argument (text) matches a number.
        SCHEMAS.put("com_android_contacts_raw_contacts", "account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0");
        StringBuilder data = new StringBuilder("raw_contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 14; i++) data.append(", data").append(i).append(" TEXT");
        SCHEMAS.put("com_android_contacts_data", data + ", data15 BLOB");
        SCHEMAS.put("com_android_calendar_calendars", "account_name TEXT, account_type TEXT, name TEXT,"
                + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT,"
                + " visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0");
        SCHEMAS.put("com_android_calendar_events", "calendar_id INTEGER, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0,"
                + " eventTimezone TEXT, rrule TEXT, deleted INTEGER DEFAULT 0");
        SCHEMAS.put("sms", "thread_id INTEGER, address TEXT, body TEXT, date INTEGER, date_sent INTEGER,"
                + " type INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0");
        String media = "_data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER, bucket_display_name TEXT";
        SCHEMAS.put("media_external_images_media", media + ", orientation INTEGER");
        SCHEMAS.put("media_external_video_media", media + ", duration INTEGER");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static List<String> path(Uri uri) {
        List<String> s = new ArrayList<>(uri.getPathSegments());
        if (!s.isEmpty() && s.get(s.size() - 1).matches("\\d+")) s.remove(s.size() - 1);
        return s;
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        return selection == null ? "_id = " + last : "(" + selection + ") AND _id = " + last;
    }

    private String table(Uri uri, ContentValues values, String[] projection) {
        List<String> path = path(uri);
        String t = (uri.getAuthority() + (path.isEmpty() ? "" : "_" + String.join("_", path))).replaceAll("\\W", "_");
        String schema = SCHEMAS.get(t);
        // Any authority and path gets a table, and any unknown column in values or projection is
        // added, whereas the real providers reject unknown URIs and columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + (schema == null ? "" : ", " + schema) + ")");
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + t + ")", null)) {
            while (c.moveToNext()) have.add(c.getString(1));
        }
        List<String> want = new ArrayList<>();
        if (values != null) want.addAll(values.keySet());
        if (projection != null) for (String p : projection) if (p.matches("\\w+")) want.add(p);
        for (String col : want) if (have.add(col)) db.execSQL("ALTER TABLE " + t + " ADD COLUMN \"" + col + "\"");
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = db.query(table(uri, null, projection), projection, where(uri, selection), args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri, values, null);
        if (t.equals("sms") && values.get("thread_id") == null) {
            values = new ContentValues(values);
            values.put("thread_id", threadOf(values.getAsString("address")));
        }
        long id = db.insertOrThrow(t, "_id", values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Always throws here, while the real providers update the matching rows and return their
        // count.
        throw new UnsupportedOperationException("The app updates no rows of the device's stores");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String t = table(uri, null, null);
        if (t.startsWith("media_")) {
            try (Cursor c = db.query(t, new String[]{"_data"}, where(uri, selection), args, null, null, null)) {
                while (c.moveToNext()) if (c.getString(0) != null) new File(c.getString(0)).delete();
            }
        }
        // Rows go at once whatever the URI's query parameters; the real Contacts provider, called
        // without caller_is_syncadapter=true, only sets deleted = 1 on raw contacts.
        int count = db.delete(t, where(uri, selection), args);
        if (t.equals("com_android_contacts_raw_contacts")) {
            table(Uri.parse("content://com.android.contacts/data"), null, null);
            db.execSQL("DELETE FROM com_android_contacts_data WHERE raw_contact_id NOT IN (SELECT _id FROM " + t + ")");
        } else if (t.equals("com_android_calendar_calendars")) {
            table(Uri.parse("content://com.android.calendar/events"), null, null);
            db.execSQL("DELETE FROM com_android_calendar_events WHERE calendar_id NOT IN (SELECT _id FROM " + t + ")");
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** The thread of the address's earlier messages, else a new one. */
    private long threadOf(String address) {
        try (Cursor c = address == null
                ? db.rawQuery("SELECT thread_id FROM sms WHERE address IS NULL AND thread_id IS NOT NULL LIMIT 1", null)
                : db.rawQuery("SELECT thread_id FROM sms WHERE address = ? AND thread_id IS NOT NULL LIMIT 1",
                        new String[]{address})) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, while the real providers return a MIME type for the URIs they
        // serve.
        return null;
    }
}
