package com.ralrorel.adapters.items;

import com.ralrorel.abc.R;

/**
 * The groups of the backups list, in the order they are shown.
 */
public enum GroupType {
    /** This device's backup. */
    THIS(R.string.archives_group_this),
    /** Other mobile devices' backups. */
    MOBILE(R.string.archives_group_mobile),
    /** Computers' backups. */
    DESKTOP(R.string.archives_group_desktop),
    ARCHIVE(0),
    SYNC(0),
    UNKNOWN(0);

    private final int mTitle;

    GroupType(int title) {
        mTitle = title;
    }

    /**
     * The string resource of the group's header, 0 for none.
     */
    public int getTitle() {
        return mTitle;
    }
}
