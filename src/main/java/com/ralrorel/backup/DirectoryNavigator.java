package com.ralrorel.backup;

import com.ralrorel.browse.items.DirectoryItem;

/**
 * Moves through a computer archive's folder tree.
 */
public interface DirectoryNavigator {
    /**
     * Opens the folder, or with null goes back to the parent folder; false when there is no folder
     * left to show.
     */
    boolean browseDirectory(DirectoryItem dirItem);
}
