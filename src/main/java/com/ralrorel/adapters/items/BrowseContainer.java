package com.ralrorel.adapters.items;

import com.ralrorel.browse.items.IAmItem;

/**
 * One row of the backups list: an archive of a group, or, without an archive, the group's header
 * (loaded) or the progress row of a group still loading (not loaded).
 */
public class BrowseContainer {
    private final GroupType mGroupType;
    private final IAmItem mArchive;
    private final boolean mLoaded;

    public BrowseContainer(GroupType groupType, IAmItem archive) {
        this(groupType, archive, true);
    }

    /**
     * The progress row of a group still loading.
     */
    public static BrowseContainer progress(GroupType groupType) {
        return new BrowseContainer(groupType, null, false);
    }

    private BrowseContainer(GroupType groupType, IAmItem archive, boolean loaded) {
        mGroupType = groupType;
        mArchive = archive;
        mLoaded = loaded;
    }

    public GroupType getGroupType() {
        return mGroupType;
    }

    /**
     * Null for a group's header or progress row.
     */
    public IAmItem getArchive() {
        return mArchive;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public String getName() {
        return mArchive != null ? mArchive.getName() : mGroupType.name();
    }
}
