package com.ralrorel.engine;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The kinds of data the engine protects, with their icons and names (the maps in
 * ProviderItem$1..$3). No anonymous class or switch over this enum may live here: javac would
 * name it ProviderItem$1 too.
 */
public enum ProviderItem {
    PHOTOS,
    VIDEOS,
    CONTACTS,
    CALENDARS,
    MESSAGES,
    REMINDERS;

    private static final Map<ProviderItem, Integer> smallIcons = new ProviderItem$1();
    private static final Map<ProviderItem, Integer> icons48 = new ProviderItem$2();
    private static final Map<ProviderItem, Integer> titles = new ProviderItem$3();

    /**
     * What an Android device can back up; reminders come only from other platforms.
     */
    public static Set<ProviderItem> GetSupportedItems() {
        return EnumSet.of(PHOTOS, VIDEOS, CONTACTS, CALENDARS, MESSAGES);
    }

    /**
     * The picture of an empty list of this kind.
     */
    public static int getProviderEmptyDrawable(ProviderItem item) {
        return icons48.get(item);
    }

    public int getSmallIcon() {
        return smallIcons.get(this);
    }

    public int getIcon48() {
        return icons48.get(this);
    }

    public int getTitle() {
        return titles.get(this);
    }
}
