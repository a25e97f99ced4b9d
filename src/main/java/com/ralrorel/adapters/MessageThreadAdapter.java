/*
 * Draws one row per MessageThreadItem: the recipients, the snippet, the date with an abbreviated
 * month, and the message count. The background colour marks selection, which the base class keeps
 * in the items.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.MessageThreadItem;

import java.util.List;

/**
 * Rows of the thread list: who, the last message, when, and how many messages; a selected row
 * has the window background colour.
 */
public class MessageThreadAdapter extends BaseBrowseSelectAdapter {

    public MessageThreadAdapter(Context context, List items, boolean isRestore) {
        super(context, items, isRestore);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : getInflater().inflate(R.layout.message_thread_item, parent, false);
        MessageThreadItem item = (MessageThreadItem) getItem(position);

        ((TextView) view.findViewById(R.id.threadRecipients)).setText(item.GetRecipientsDisplayName());
        ((TextView) view.findViewById(R.id.threadSnippet)).setText(item.GetSnippet());
        ((TextView) view.findViewById(R.id.threadDate)).setText(DateUtils.formatDateTime(mContext,
                item.GetDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
        ((TextView) view.findViewById(R.id.threadCount)).setText(String.valueOf(item.GetMessagesCount()));

        // Both branches set a colour, so a recycled row never keeps the highlight of the thread it
        // showed before.
        view.setBackgroundColor(ContextCompat.getColor(mContext,
                item.isSelected() ? R.color.windows_background : R.color.white));
        return view;
    }
}
