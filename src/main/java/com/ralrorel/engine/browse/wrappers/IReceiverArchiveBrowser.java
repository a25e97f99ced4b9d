package com.ralrorel.engine.browse.wrappers;

/**
 * Told by AndroidDesktopCloudBrowser of each computer backup of files and folders it finds, on
 * the UI thread, then of the end of the listing.
 */
public interface IReceiverArchiveBrowser {
    void onReceive(AndroidDesktopArchiveBrowser archive);

    void onFinish();
}
