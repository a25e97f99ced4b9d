/*
 * Names each kind of data the engine protects and maps it to its small icon, its icons48 entry and
 * its title resource through three static maps. GetSupportedItems returns a fresh EnumSet of every
 * kind but REMINDERS, which ProvidersBrowseAsyncTask marks UNSUPPORTED.
 */
package com.ralrorel.engine;

import com.ralrorel.abc.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The kinds of data the engine protects, with their icons and names.
 */
public enum ProviderItem {
    /**
     * Declaration order is listing order: EnumSet and values() iterate in it, so photos come
     * before videos in browse results and categories always read in this sequence.
     */
    PHOTOS,
    VIDEOS,
    CONTACTS,
    CALENDARS,
    MESSAGES,
    REMINDERS;

    /**
     * Each map is an anonymous HashMap subclass filled by its instance initializer; the constants
     * above already exist when these static fields run.
     */
    private static final Map<ProviderItem, Integer> smallIcons = new HashMap<ProviderItem, Integer>() {{
        put(ProviderItem.PHOTOS, R.drawable.ic_photo);
        put(ProviderItem.VIDEOS, R.drawable.ic_video);
        put(ProviderItem.CONTACTS, R.drawable.ic_contacts);
        put(ProviderItem.CALENDARS, R.drawable.ic_calendars);
        put(ProviderItem.MESSAGES, R.drawable.ic_sms);
        put(ProviderItem.REMINDERS, R.drawable.ic_notifications);
    }};

    private static final Map<ProviderItem, Integer> icons48 = new HashMap<ProviderItem, Integer>() {{
        put(ProviderItem.PHOTOS, R.drawable.ic_photo_48);
        put(ProviderItem.VIDEOS, R.drawable.ic_video_48);
        put(ProviderItem.CONTACTS, R.drawable.ic_contacts_48);
        put(ProviderItem.CALENDARS, R.drawable.ic_calendars_48);
        put(ProviderItem.MESSAGES, R.drawable.ic_sms_48);
        put(ProviderItem.REMINDERS, R.drawable.ic_notifications_48);
    }};

    private static final Map<ProviderItem, Integer> titles = new HashMap<ProviderItem, Integer>() {{
        put(ProviderItem.PHOTOS, R.string.photos);
        put(ProviderItem.VIDEOS, R.string.videos);
        put(ProviderItem.CONTACTS, R.string.contacts);
        put(ProviderItem.CALENDARS, R.string.calendars);
        put(ProviderItem.MESSAGES, R.string.messages);
        put(ProviderItem.REMINDERS, R.string.reminders);
    }};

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
        // Same resource as getIcon48 returns for the kind.
        return icons48.get(item);
    }

    public int getSmallIcon() {
        // Unboxing the lookup throws NullPointerException for a kind with no entry, so each new
        // constant needs one in every map.
        return smallIcons.get(this);
    }

    public int getIcon48() {
        return icons48.get(this);
    }

    public int getTitle() {
        return titles.get(this);
    }
}
