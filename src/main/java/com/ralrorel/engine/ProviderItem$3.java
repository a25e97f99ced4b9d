package com.ralrorel.engine;

import com.ralrorel.abc.R;

import java.util.HashMap;

/**
 * Maps each provider item to its display-name string resource. Its keys must match the two icon
 * maps.
 */
final class ProviderItem$3 extends HashMap<ProviderItem, Integer> {
    ProviderItem$3() {
        put(ProviderItem.PHOTOS, R.string.photos);
        put(ProviderItem.VIDEOS, R.string.videos);
        put(ProviderItem.CONTACTS, R.string.contacts);
        put(ProviderItem.CALENDARS, R.string.calendars);
        put(ProviderItem.MESSAGES, R.string.messages);
        put(ProviderItem.REMINDERS, R.string.reminders);
    }
}
