/*
 * Draws a calendar list that mixes account heading rows with calendar rows, both reading
 * CalendarItem. Each row's view type is its CalendarType ordinal, so recycled views are handed
 * back only to rows of the same kind. Only calendar rows are enabled, and in restore mode each one
 * shows a check box that mirrors the item's selection.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.CalendarItem;
import com.ralrorel.utils.UIHelper;

import java.util.List;

/**
 * Rows of the calendar list: account headings, and calendars with their colour and number of
 * events (a check box in restore mode).
 */
public class CalendarListAdapter extends BaseBrowseSelectAdapter {

    public CalendarListAdapter(Context context, List items, boolean isRestore) {
        super(context, items, isRestore);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per CalendarType, so a convertView inflated for a heading is never reused
        // for a calendar row.
        return CalendarItem.CalendarType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal ranges from 0 to getViewTypeCount minus 1, which is the range the list
        // requires of view types.
        return ((CalendarItem) getItem(position)).GetType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Heading rows cannot be clicked. Only calendar rows can be tapped to toggle.
        return ((CalendarItem) getItem(position)).GetType() == CalendarItem.CalendarType.TYPE_CALENDAR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarItem item = (CalendarItem) getItem(position);
        if (item.GetType() == CalendarItem.CalendarType.TYPE_ACCOUNT) {
            View view = convertView != null ? convertView
                    : getInflater().inflate(R.layout.calendar_account_item, parent, false);
            ((TextView) view.findViewById(R.id.accountName)).setText(item.GetDisplayName());
            return view;
        }

        View view = convertView != null ? convertView
                : getInflater().inflate(R.layout.calendar_list_item, parent, false);
        ((TextView) view.findViewById(R.id.calendarName)).setText(item.GetDisplayName());
        ((TextView) view.findViewById(R.id.calendarDetail)).setText(mContext.getResources()
                .getQuantityString(R.plurals.calendar_events, item.GetEventsCount(), item.GetEventsCount()));
        ImageView icon = (ImageView) view.findViewById(R.id.calendarIcon);
        // A colour of 0 is treated as no colour, and the icon gets the default tint from UIHelper
        // instead.
        if (item.GetColor() != 0) {
            icon.setColorFilter(item.GetColor());
        } else {
            UIHelper.colorImageView(icon);
        }

        // The checked state is set even while the box is hidden, so a recycled view never shows a
        // stale tick.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.calendarCheckBox);
        checkBox.setVisibility(isRestore() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isSelected());
        return view;
    }
}
