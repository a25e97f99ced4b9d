package com.ralrorel.engine.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.engine.tools.JSONTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads this device's SMS for backup and writes backed-up messages back, through the Telephony
 * SMS provider (content://sms). Writing works only while this app is the default SMS app.
 * <p>
 * readAll() gives the conversations: {"id", "address", "date" (of the last message),
 * "messages": [messages]}, each message {"id", "address", "body", "date", "date_sent", "type",
 * "read"} (Telephony.Sms columns; null ones left out; type 1 received, 2 sent, ...). Messages
 * come oldest first. A conversation's id is a digest of its addresses, a message's id a digest
 * of its address, body, date and type.
 */
public class MessageProvider {
    private static final String[] MESSAGE_COLUMNS = {
            Telephony.Sms.THREAD_ID,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.BODY,
            Telephony.Sms.DATE,
            Telephony.Sms.DATE_SENT,
            Telephony.Sms.TYPE,
            Telephony.Sms.READ
    };

    private final ContentResolver resolver;
    private Set<String> existingIds;

    public MessageProvider() {
        resolver = AppContextHolder.getAppContext().getContentResolver();
    }

    /**
     * The device's SMS conversations (by thread_id), each with its messages.
     */
    public List<JSONObject> readAll() throws JSONException {
        Map<Long, List<JSONObject>> threads = new LinkedHashMap<>();
        try (Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, MESSAGE_COLUMNS, null, null,
                Telephony.Sms.DATE)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject message = JSONTools.ContentValuesToJSON(JSONTools.cursorRowToContentValues(cursor));
                long threadId = message.optLong(Telephony.Sms.THREAD_ID);
                message.remove(Telephony.Sms.THREAD_ID);
                message.put("id", messageIdOf(message));
                List<JSONObject> thread = threads.get(threadId);
                if (thread == null)
                    threads.put(threadId, thread = new ArrayList<>());
                thread.add(message);
            }
        }

        // Threads of the same addresses are one conversation.
        Map<String, JSONObject> conversations = new LinkedHashMap<>();
        for (List<JSONObject> messages : threads.values()) {
            Set<String> addresses = new TreeSet<>();
            for (JSONObject message : messages)
                addresses.add(message.optString(Telephony.Sms.ADDRESS));
            String id = "thread-" + JSONTools.digest(new JSONArray(addresses));
            JSONObject conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new JSONObject();
                conversation.put("id", id);
                conversation.put("address", String.join(", ", addresses));
                conversation.put("messages", new JSONArray());
                conversations.put(id, conversation);
            }
            JSONArray list = conversation.getJSONArray("messages");
            for (JSONObject message : messages) {
                list.put(message);
                conversation.put("date", Math.max(conversation.optLong("date"), message.optLong(Telephony.Sms.DATE)));
            }
        }
        return new ArrayList<>(conversations.values());
    }

    /**
     * Inserts one message; the provider files it into the conversation of its address. Returns
     * false, writing nothing, when the device already holds the same message.
     */
    public boolean write(JSONObject message) throws JSONException {
        String id = messageIdOf(message);
        if (existingIds().contains(id))
            return false;
        JSONObject row = new JSONObject();
        for (String column : MESSAGE_COLUMNS) {
            if (!column.equals(Telephony.Sms.THREAD_ID) && !message.isNull(column))
                row.put(column, message.get(column));
        }
        ContentValues values = JSONTools.JSONToContentValues(row);
        values.put(Telephony.Sms.SEEN, 1);
        resolver.insert(Telephony.Sms.CONTENT_URI, values);
        existingIds.add(id);
        return true;
    }

    private static String messageIdOf(JSONObject message) throws JSONException {
        JSONObject key = new JSONObject();
        for (String column : new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE})
            key.put(column, message.isNull(column) ? JSONObject.NULL : message.get(column));
        return "sms-" + JSONTools.digest(key);
    }

    private Set<String> existingIds() throws JSONException {
        if (existingIds == null) {
            existingIds = new HashSet<>();
            for (JSONObject conversation : readAll()) {
                JSONArray messages = conversation.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++)
                    existingIds.add(messages.getJSONObject(i).getString("id"));
            }
        }
        return existingIds;
    }
}
