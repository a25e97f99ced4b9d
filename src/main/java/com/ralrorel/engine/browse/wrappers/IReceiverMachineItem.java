package com.ralrorel.engine.browse.wrappers;

/**
 * Told by AndroidDesktopCloudBrowser of each backup of a whole computer (machine) it finds, on
 * the UI thread, then of the end of the listing.
 */
public interface IReceiverMachineItem {
    void onReceive(AndroidDesktopArchiveBrowser machine);

    void onFinish();
}
