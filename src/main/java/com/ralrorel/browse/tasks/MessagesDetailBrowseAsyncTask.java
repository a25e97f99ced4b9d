/*
 * Reads one conversation's messages from its JSON list and publishes them in that list's order,
 * each tagged with the conversation's id.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.MessageDetailItem;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Lists the messages of one SMS conversation of a device backup.
 */
public class MessagesDetailBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidMessageThreadBrowser, MessageDetailItem> {

    public MessagesDetailBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate, MessageDetailItem.class);
    }

    @Override
    protected void browse(AndroidMessageThreadBrowser thread, List<MessageDetailItem> result) throws Exception {
        // Read once, so every message of the list shares this thread id as its source id.
        String threadId = thread.GetID();
        JSONArray messages = thread.GetMessages();
        for (int i = 0; i < messages.length() && !isCancelled(); i++) {
            JSONObject message = messages.getJSONObject(i);
            // An absent address or body takes optString's default. An absent date or type becomes
            // 0, and type 0 is not the inbox, so isIncoming is false. An absent id throws and ends
            // the list.
            found(result, new MessageDetailItem(threadId, message.getString("id"), message.optString("address"),
                    message.optString("body"), message.optLong("date"), message.optInt("type")));
        }
    }
}
