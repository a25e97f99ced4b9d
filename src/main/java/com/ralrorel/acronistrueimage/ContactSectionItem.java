package com.ralrorel.acronistrueimage;

import android.support.v4.util.Pair;

import java.util.List;

/**
 * One section of the contact detail list: an icon beside rows of (value, label).
 */
public abstract class ContactSectionItem {
    private final int iconId;

    protected ContactSectionItem(int iconId) {
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * The rows as (value, label) pairs.
     */
    public abstract List<Pair<String, String>> getRows();
}
