/*
 * Draws one bubble per message of a thread. Received messages are aligned to the start and use the
 * incoming bubble; sent ones are aligned to the end and use the outgoing bubble. The date shows
 * with its time and an abbreviated month. The row's background marks selection, which the base
 * class keeps in the items.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.MessageDetailItem;

import java.util.List;

/**
 * Rows of a thread's messages: the text and its time, received ones at the start and sent ones at
 * the end; a selected row has the window background colour.
 */
public class MessageDetailAdapter extends BaseBrowseSelectAdapter {

    public MessageDetailAdapter(Context context, List items, boolean isRestore) {
        super(context, items, isRestore);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a LinearLayout, because its gravity is set through a cast
        // to align the bubble.
        View view = convertView != null ? convertView
                : getInflater().inflate(R.layout.message_detail_item, parent, false);
        MessageDetailItem item = (MessageDetailItem) getItem(position);

        ((TextView) view.findViewById(R.id.messageBody)).setText(item.getBody());
        ((TextView) view.findViewById(R.id.messageDate)).setText(DateUtils.formatDateTime(mContext,
                item.getDate().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));
        ((LinearLayout) view).setGravity(item.isIncoming() ? Gravity.START : Gravity.END);
        // The bubble drawable follows the same incoming test as the alignment, so they always
        // agree.
        view.findViewById(R.id.messageBubble).setBackgroundResource(
                item.isIncoming() ? R.drawable.message_bubble_in : R.drawable.message_bubble_out);

        // Unselected rows are set to transparent explicitly, which clears the highlight a recycled
        // view may carry.
        view.setBackgroundColor(item.isSelected() ? ContextCompat.getColor(mContext, R.color.windows_background) : Color.TRANSPARENT);
        return view;
    }
}
