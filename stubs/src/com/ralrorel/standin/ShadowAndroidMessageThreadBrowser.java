/*
 * Answers the thread browser's calls from the conversation JSON that the real object's pointer
 * maps to in StandInEngine's handle table. A missing "messages" array reads as empty. GetMessages
 * copies five fields of each message into new objects.
 */
package com.ralrorel.standin;

import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow: the natives of AndroidMessageThreadBrowser, the native engine's browser of
 * one SMS conversation of a device archive, answered from the conversation's JSON in
 * messages.json (see DeviceArchiver) behind the handle (made by
 * ShadowAndroidDeviceBrowser.NativeGetMessageThreads).
 */
@Implements(AndroidMessageThreadBrowser.class)
public class ShadowAndroidMessageThreadBrowser {
    @RealObject
    private AndroidMessageThreadBrowser real;

    private JSONObject thread() {
        return StandInEngine.object(real.getPointer());
    }

    private JSONArray messages() {
        JSONArray messages = thread().optJSONArray("messages");
        return messages == null ? new JSONArray() : messages;
    }

    @Implementation
    public String GetID() {
        return thread().optString("id");
    }

    @Implementation
    public String GetRecipientsDisplayName() {
        return thread().optString("address");
    }

    /**
     * The body of the last (newest) message.
     */
    @Implementation
    public String GetSnippet() {
        JSONArray messages = messages();
        return messages.length() == 0 ? "" : messages.optJSONObject(messages.length() - 1).optString("body");
    }

    @Implementation
    public long GetDate() {
        return thread().optLong("date");
    }

    @Implementation
    public int GetMessagesCount() {
        return messages().length();
    }

    @Implementation
    public JSONArray GetMessages() throws JSONException {
        JSONArray messages = messages();
        JSONArray result = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            result.put(new JSONObject()
                    .put("id", message.getString("id"))
                    .put("address", message.optString("address"))
                    .put("body", message.optString("body"))
                    .put("date", message.optLong("date"))
                    .put("type", message.optInt("type")));
        }
        return result;
    }

    @Implementation
    public void NativeDispose() {
    }
}
