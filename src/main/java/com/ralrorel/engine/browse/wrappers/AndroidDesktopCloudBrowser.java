package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

/**
 * Java wrapper around the native browser of the computers' backups of the signed-in destination:
 * the backups of files and folders, and the backups of whole machines, each reported to its
 * receiver as it is found.
 */
public class AndroidDesktopCloudBrowser extends NativeObject {
    private static final long serialVersionUID = 6310482259187745103L;

    private native void StartReceiveArchiveBrowser(IReceiverArchiveBrowser receiver);

    private native void StartReceiveMachineItem(IReceiverMachineItem receiver);

    private native void CancelReceiveArchiveBrowser();

    private native void CancelReceiveMachineItem();

    private native void NativeDispose();

    public AndroidDesktopCloudBrowser(long pointer) {
        super(pointer);
    }

    public void startReceiveArchiveBrowser(IReceiverArchiveBrowser receiver) {
        StartReceiveArchiveBrowser(receiver);
    }

    public void startReceiveMachineItem(IReceiverMachineItem receiver) {
        StartReceiveMachineItem(receiver);
    }

    public void cancelReceiveArchiveBrowser() {
        CancelReceiveArchiveBrowser();
    }

    public void cancelReceiveMachineItem() {
        CancelReceiveMachineItem();
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
