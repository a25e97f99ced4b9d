package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;

/**
 * One data category of a device backup in the category list, with whether this device can browse
 * and restore it and whether it is checked in select mode.
 */
public class SelectProviderItem {

    public enum Types {
        /** Browsed and restored to this device. */
        SUPPORTED,
        /** Neither browsed nor restored here. */
        UNSUPPORTED,
        /** Browsed, but this device cannot take it back. */
        UNSUPPORTED_TO_RESTORE
    }

    /**
     * Checked in select mode; ProviderListFragment keeps it in step with its selected set.
     */
    public boolean mIsSelect = false;

    private final ProviderItem providerItem;
    private final Types selectProviderType;
    private final int count;

    public SelectProviderItem(ProviderItem providerItem, Types selectProviderType, int count) {
        this.providerItem = providerItem;
        this.selectProviderType = selectProviderType;
        this.count = count;
    }

    public ProviderItem getProviderItem() {
        return providerItem;
    }

    public Types getSelectProviderType() {
        return selectProviderType;
    }

    /**
     * How many items of this category the backup holds.
     */
    public int getCount() {
        return count;
    }
}
