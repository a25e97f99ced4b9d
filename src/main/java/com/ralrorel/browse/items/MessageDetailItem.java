/*
 * Holds one SMS as the messages list shows it. The conversation's id serves as its source id, and
 * the date, then the id, give its order.
 */
package com.ralrorel.browse.items;

import android.provider.Telephony;

import com.ralrorel.engine.ProviderItem;

import java.util.Date;

/**
 * One SMS of a thread. Messages compare by date.
 */
public class MessageDetailItem extends SelectableItem implements Comparable<MessageDetailItem> {
    /**
     * The id of the conversation that holds the message; getSourceID returns it.
     */
    private final String mThreadId;
    private final String mMessageId;
    private final String mAddress;
    private final String mBody;
    private final Date mDate;
    private final int mType;

    /**
     * type is the SMS store's (Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX, _SENT, ...).
     */
    public MessageDetailItem(String threadId, String messageId, String address, String body, long date, int type) {
        mThreadId = threadId;
        mMessageId = messageId;
        mAddress = address;
        mBody = body;
        // date is in milliseconds since the epoch; a message stored with no date arrives as 0.
        mDate = new Date(date);
        mType = type;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBody() {
        return mBody;
    }

    public Date getDate() {
        return mDate;
    }

    public int getType() {
        return mType;
    }

    /**
     * Received messages are those of the inbox; every other box holds this device's own.
     */
    public boolean isIncoming() {
        return mType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
    }

    @Override
    public String getSourceID() {
        return mThreadId;
    }

    @Override
    public String getItemID() {
        return mMessageId;
    }

    @Override
    public ProviderItem getProviderItem() {
        return ProviderItem.MESSAGES;
    }

    @Override
    public int compareTo(MessageDetailItem other) {
        // Equal dates fall back to the message id, so only the same id compares equal. Ids compare
        // as strings: ids "12" and "9" with the same date put "12" first.
        int result = mDate.compareTo(other.mDate);
        return result != 0 ? result : mMessageId.compareTo(other.mMessageId);
    }
}
