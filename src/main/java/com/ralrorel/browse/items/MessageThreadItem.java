package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import java.util.Date;

/**
 * One SMS conversation of a backup in the thread list. Threads compare by the date of their last
 * message.
 */
public class MessageThreadItem extends SelectableItem implements Comparable<MessageThreadItem> {
    private final AndroidMessageThreadBrowser mThreadBrowser;
    private final String mThreadId;
    private final String mRecipients;
    private final String mSnippet;
    private final Date mDate;
    private final int mMessagesCount;

    /**
     * Reads the thread through its browser, so it is made off the UI thread.
     */
    public MessageThreadItem(AndroidMessageThreadBrowser threadBrowser) {
        mThreadBrowser = threadBrowser;
        mThreadId = threadBrowser.GetID();
        mRecipients = threadBrowser.GetRecipientsDisplayName();
        mSnippet = threadBrowser.GetSnippet();
        mDate = new Date(threadBrowser.GetDate());
        mMessagesCount = threadBrowser.GetMessagesCount();
    }

    public AndroidMessageThreadBrowser GetAndroidMessageThreadBrowser() {
        return mThreadBrowser;
    }

    public String GetRecipientsDisplayName() {
        return mRecipients;
    }

    /**
     * The text of the last message.
     */
    public String GetSnippet() {
        return mSnippet;
    }

    public Date GetDate() {
        return mDate;
    }

    public int GetMessagesCount() {
        return mMessagesCount;
    }

    /**
     * The thread holds its messages: it is their source and, restored whole, its own item.
     */
    @Override
    public String getSourceID() {
        return mThreadId;
    }

    @Override
    public String getItemID() {
        return mThreadId;
    }

    @Override
    public ProviderItem getProviderItem() {
        return ProviderItem.MESSAGES;
    }

    @Override
    public int compareTo(MessageThreadItem other) {
        int result = mDate.compareTo(other.mDate);
        return result != 0 ? result : mThreadId.compareTo(other.mThreadId);
    }
}
