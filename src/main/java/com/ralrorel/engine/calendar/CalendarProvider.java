package com.ralrorel.engine.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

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
 * Reads this device's calendars and their events for backup and writes backed-up ones back,
 * through the CalendarContract provider.
 * <p>
 * A calendar is {"id", "account_name", "account_type", "name", "calendar_displayName",
 * "calendar_color", "events": [events]}; an event is {"id", "title", "description",
 * "eventLocation", "dtstart", "dtend", "duration", "allDay", "eventTimezone", "rrule"} (the
 * CalendarContract column names; null columns are left out). A calendar's id is a digest of its
 * account name and display name, an event's id a digest of its fields (see eventIdOf).
 */
public class CalendarProvider {
    private static final String[] CALENDAR_COLUMNS = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR
    };
    private static final String[] EVENT_COLUMNS = {
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.RRULE
    };

    private final ContentResolver resolver;

    public CalendarProvider() {
        resolver = AppContextHolder.getAppContext().getContentResolver();
    }

    /**
     * Every calendar of the device with its events that are not marked deleted.
     */
    public List<JSONObject> readAll() throws JSONException {
        List<JSONObject> calendars = new ArrayList<>();
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_COLUMNS,
                null, null, CalendarContract.Calendars._ID)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject calendar = JSONTools.ContentValuesToJSON(JSONTools.cursorRowToContentValues(cursor));
                long calendarId = calendar.getLong(CalendarContract.Calendars._ID);
                calendar.remove(CalendarContract.Calendars._ID);
                calendar.put("id", calendarIdOf(calendar));
                calendar.put("events", readEvents(calendarId));
                calendars.add(calendar);
            }
        }
        return calendars;
    }

    /**
     * Writes the calendar's events into the device calendar with the same account name and
     * display name, which is created as a local calendar when the device has none. Only the
     * events whose id is in eventIds are written (all of them when eventIds is null), and none
     * that the calendar already holds. Returns how many events were written.
     */
    public int write(JSONObject calendar, Set<String> eventIds) throws JSONException {
        long calendarId = findOrCreateCalendar(calendar);
        Set<String> existing = new HashSet<>();
        JSONArray present = readEvents(calendarId);
        for (int i = 0; i < present.length(); i++)
            existing.add(present.getJSONObject(i).getString("id"));

        int written = 0;
        JSONArray events = calendar.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String id = eventIdOf(event);
            if ((eventIds != null && !eventIds.contains(event.optString("id", id))) || existing.contains(id))
                continue;
            event = new JSONObject(event.toString());
            event.remove("id");
            ContentValues values = JSONTools.JSONToContentValues(event);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // The provider takes a repeating event's length as DURATION, a single one's end as DTEND.
            if (values.getAsString(CalendarContract.Events.RRULE) != null)
                values.remove(CalendarContract.Events.DTEND);
            else
                values.remove(CalendarContract.Events.DURATION);
            if (values.getAsString(CalendarContract.Events.EVENT_TIMEZONE) == null)
                values.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
            resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            existing.add(id);
            written++;
        }
        return written;
    }

    private JSONArray readEvents(long calendarId) throws JSONException {
        JSONArray events = new JSONArray();
        try (Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, EVENT_COLUMNS,
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                new String[]{String.valueOf(calendarId)}, CalendarContract.Events.DTSTART)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject event = JSONTools.ContentValuesToJSON(JSONTools.cursorRowToContentValues(cursor));
                event.put("id", eventIdOf(event));
                events.put(event);
            }
        }
        return events;
    }

    private long findOrCreateCalendar(JSONObject calendar) {
        String accountName = calendar.optString(CalendarContract.Calendars.ACCOUNT_NAME, "Device");
        String displayName = calendar.optString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                calendar.optString(CalendarContract.Calendars.NAME, accountName));
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND "
                        + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?",
                new String[]{accountName, displayName}, CalendarContract.Calendars._ID)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getLong(0);
        }

        // A new calendar can only be made by a sync adapter, here of a local account.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, calendar.optString(CalendarContract.Calendars.NAME, displayName));
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        if (calendar.has(CalendarContract.Calendars.CALENDAR_COLOR))
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, calendar.optInt(CalendarContract.Calendars.CALENDAR_COLOR));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    private static String calendarIdOf(JSONObject calendar) throws JSONException {
        JSONObject key = new JSONObject();
        key.put("account_name", calendar.optString(CalendarContract.Calendars.ACCOUNT_NAME, "Device"));
        key.put("display_name", calendar.optString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                calendar.optString(CalendarContract.Calendars.NAME, "")));
        return "calendar-" + JSONTools.digest(key);
    }

    /**
     * A digest of what write() keeps of the event: its end as DTEND for a single event, as
     * DURATION for a repeating one, and no time zone (write() may fill one in).
     */
    private static String eventIdOf(JSONObject event) throws JSONException {
        boolean repeating = !event.isNull(CalendarContract.Events.RRULE);
        JSONObject content = new JSONObject();
        for (String column : EVENT_COLUMNS) {
            if (column.equals(CalendarContract.Events.EVENT_TIMEZONE)
                    || column.equals(repeating ? CalendarContract.Events.DTEND : CalendarContract.Events.DURATION))
                continue;
            if (!event.isNull(column))
                content.put(column, event.get(column));
        }
        return "event-" + JSONTools.digest(content);
    }
}
