package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;

/**
 * One row of the calendar list: an account, heading the calendars kept in it, or a calendar with
 * its events. Only calendars can be opened and selected.
 */
public class CalendarItem extends SelectableItem {

    public enum CalendarType {
        TYPE_ACCOUNT,
        TYPE_CALENDAR
    }

    private final CalendarType mType;
    private final String mDisplayName;
    private final String mSourceName;
    private final String mSourceId;
    private final String mItemId;
    private final int mColor;
    private final int mEventsCount;

    /**
     * An account heading: its name is the display name.
     */
    public static CalendarItem account(String accountName) {
        return new CalendarItem(CalendarType.TYPE_ACCOUNT, accountName, accountName, accountName, accountName, 0, 0);
    }

    /**
     * A calendar of the account named sourceName.
     */
    public static CalendarItem calendar(String calendarId, String displayName, String sourceName, int color,
                                        int eventsCount) {
        return new CalendarItem(CalendarType.TYPE_CALENDAR, displayName, sourceName, sourceName, calendarId, color,
                eventsCount);
    }

    private CalendarItem(CalendarType type, String displayName, String sourceName, String sourceId, String itemId,
                         int color, int eventsCount) {
        mType = type;
        mDisplayName = displayName;
        mSourceName = sourceName;
        mSourceId = sourceId;
        mItemId = itemId;
        mColor = color;
        mEventsCount = eventsCount;
    }

    public CalendarType GetType() {
        return mType;
    }

    public String GetDisplayName() {
        return mDisplayName;
    }

    /**
     * The account the calendar is kept in.
     */
    public String GetSourceName() {
        return mSourceName;
    }

    /**
     * The calendar's colour (ARGB), 0 when it has none.
     */
    public int GetColor() {
        return mColor;
    }

    public int GetEventsCount() {
        return mEventsCount;
    }

    @Override
    public boolean isSelectable() {
        return mType == CalendarType.TYPE_CALENDAR;
    }

    @Override
    public String getSourceID() {
        return mSourceId;
    }

    @Override
    public String getItemID() {
        return mItemId;
    }

    @Override
    public ProviderItem getProviderItem() {
        return ProviderItem.CALENDARS;
    }
}
