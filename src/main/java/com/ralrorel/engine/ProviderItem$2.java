package com.ralrorel.engine;

import com.ralrorel.abc.R;

import java.util.HashMap;

/**
 * Maps each provider item to its 48-size icon. It uses the same six keys as the small-icon map and
 * the label map.
 */
final class ProviderItem$2 extends HashMap<ProviderItem, Integer> {
    ProviderItem$2() {
        put(ProviderItem.PHOTOS, R.drawable.ic_photo_48);
        put(ProviderItem.VIDEOS, R.drawable.ic_video_48);
        put(ProviderItem.CONTACTS, R.drawable.ic_contacts_48);
        put(ProviderItem.CALENDARS, R.drawable.ic_calendars_48);
        put(ProviderItem.MESSAGES, R.drawable.ic_sms_48);
        put(ProviderItem.REMINDERS, R.drawable.ic_notifications_48);
    }
}
