package com.ralrorel.listeners;

/**
 * Implemented by the activity that hosts ArchiveBrowserFragment: the fragment's events that the
 * activity handles.
 */
public interface FragmentEventListener {
    /**
     * The "create backup" button of the empty backups list was tapped.
     */
    void onCreateBackupClick();
}
