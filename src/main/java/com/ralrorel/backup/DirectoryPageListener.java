package com.ralrorel.backup;

/**
 * A page whose title its host shows in the toolbar.
 */
public interface DirectoryPageListener {
    CharSequence resolveTitle();
}
