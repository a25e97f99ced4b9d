/*
 * Publishes one item per conversation the engine returns, in the engine's order, checking for
 * cancellation before each.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import java.util.List;

/**
 * Lists the SMS conversations of a device backup.
 */
public class MessageThreadAsyncTask extends BaseBrowseAsyncTask<AndroidDeviceBrowser, MessageThreadItem> {

    public MessageThreadAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate, MessageThreadItem.class);
    }

    @Override
    protected void browse(AndroidDeviceBrowser browser, List<MessageThreadItem> result) {
        for (AndroidMessageThreadBrowser thread : browser.GetMessageThreads()) {
            if (isCancelled()) {
                break;
            }
            // The item's constructor reads the thread through its browser, which is why it is
            // built here on the background thread.
            found(result, new MessageThreadItem(thread));
        }
    }
}
