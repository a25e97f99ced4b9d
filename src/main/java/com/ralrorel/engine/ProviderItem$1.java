package com.ralrorel.engine;

import com.ralrorel.abc.R;

import java.util.HashMap;

/**
 * Maps each provider item to its small icon. An item that was never put here yields null from
 * get(), so keep the keys in step with the 48-size map and the label map.
 */
final class ProviderItem$1 extends HashMap<ProviderItem, Integer> {
    ProviderItem$1() {
        put(ProviderItem.PHOTOS, R.drawable.ic_photo);
        put(ProviderItem.VIDEOS, R.drawable.ic_video);
        put(ProviderItem.CONTACTS, R.drawable.ic_contacts);
        put(ProviderItem.CALENDARS, R.drawable.ic_calendars);
        put(ProviderItem.MESSAGES, R.drawable.ic_sms);
        put(ProviderItem.REMINDERS, R.drawable.ic_notifications);
    }
}
