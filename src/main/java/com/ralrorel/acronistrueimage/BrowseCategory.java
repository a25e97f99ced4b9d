package com.ralrorel.acronistrueimage;

import com.ralrorel.engine.ProviderItem;

/**
 * What a browse screen shows, and so what its restore covers: a whole list of a category, or the
 * messages of one thread (MESSAGES).
 */
public enum BrowseCategory {
    CONTACTS(ProviderItem.CONTACTS),
    CALENDARS(ProviderItem.CALENDARS),
    MESSAGE_THREADS(ProviderItem.MESSAGES),
    MESSAGES(ProviderItem.MESSAGES),
    PHOTOS(ProviderItem.PHOTOS);

    private final ProviderItem providerItem;

    BrowseCategory(ProviderItem providerItem) {
        this.providerItem = providerItem;
    }

    public ProviderItem getProviderItem() {
        return providerItem;
    }
}
