package com.ralrorel.acronistrueimage.fragments;

import com.ralrorel.browse.items.ArchiveItem;

/**
 * Implemented by the host of ArchiveListFragment: told of the archive the user tapped.
 */
public interface OnArchiveSelectedListener {
    void onArchiveSelected(ArchiveItem archive);
}
