/*
 * Turns an ArchiveItem listed by an AndroidCloudBrowser into a row of the backups list. The base
 * class takes the listed fields, and this item keeps its own device browser: made on first use,
 * replaced by refreshDeviceBrowser and released by disposeBrowsers. Deletion goes through the
 * cloud browser by the archive's id.
 */
package com.ralrorel.adapters.items;

import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.NativeBrowseException;

/**
 * A mobile device's backup in the backups list; it keeps the browser of its content so the list
 * can release it.
 */
public class MobileArchiveItem extends ArchiveItem implements IAmItem {
    private final AndroidCloudBrowser mCloudBrowser;
    private AndroidDeviceBrowser mDeviceBrowser;

    public MobileArchiveItem(AndroidCloudBrowser cloudBrowser, ArchiveItem archive) {
        // The base class gets the same cloud browser and id, so its password checks answer for
        // this item.
        super(cloudBrowser, archive.getId(), archive.getName(), archive.getDeviceId(), archive.getPlatform(),
                archive.getLastBackup());
        mCloudBrowser = cloudBrowser;
    }

    @Override
    public AndroidDeviceBrowser getDeviceBrowser() {
        // Made on the first call and reused until disposeBrowsers clears it.
        if (mDeviceBrowser == null) {
            mDeviceBrowser = mCloudBrowser.browseDevice(getId());
        }
        return mDeviceBrowser;
    }

    @Override
    public void refreshDeviceBrowser() {
        // The old browser is released before the new one opens the archive again.
        disposeBrowsers();
        mDeviceBrowser = mCloudBrowser.browseDevice(getId());
    }

    @Override
    public void disposeBrowsers() {
        if (mDeviceBrowser != null) {
            mDeviceBrowser.Dispose();
            // Nulling the field makes a later getDeviceBrowser build a fresh browser rather than
            // return a disposed one, and makes a second dispose do nothing.
            mDeviceBrowser = null;
        }
    }

    @Override
    public boolean allowToDelete() {
        return true;
    }

    @Override
    public void deleteArchive(String password) throws NativeBrowseException {
        mCloudBrowser.deleteArchive(getId(), password);
    }
}
