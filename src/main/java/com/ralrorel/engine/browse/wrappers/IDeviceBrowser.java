package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser.ArchiveType;

/**
 * A native browser of a computer archive or of one of its folders.
 */
public interface IDeviceBrowser {
    enum BrowseType {
        /**
         * The archive itself: its folders are reached through getDirectoryBrowser.
         */
        DESKTOP_ARCHIVE,
        /**
         * One folder of an archive.
         */
        DIRECTORY
    }

    /**
     * Called on the UI thread once the browser is open.
     */
    interface OnStartListener {
        void onStarted();
    }

    BrowseType getBrowseType();

    /**
     * Opens the browser; the listener is called when it is ready.
     */
    void start(OnStartListener listener);

    /**
     * The browser of the folder at path ("" for the root) of the archive's tree of that type.
     */
    AndroidDesktopArchiveBrowser getDirectoryBrowser(ArchiveType archiveType, String path);

    /**
     * Stops what the browser is still doing.
     */
    void cancel();
}
