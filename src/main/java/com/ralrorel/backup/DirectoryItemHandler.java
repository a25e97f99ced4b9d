package com.ralrorel.backup;

import com.ralrorel.browse.items.DirectoryItem;

/**
 * Handles the taps on a row of a computer archive's folder list.
 */
public interface DirectoryItemHandler {
    /**
     * The row itself was tapped.
     */
    void onItemClick(DirectoryItem item);

    /**
     * The row's action button was tapped.
     */
    void onItemActionClick(DirectoryItem item);
}
