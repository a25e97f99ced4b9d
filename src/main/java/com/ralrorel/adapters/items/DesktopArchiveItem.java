package com.ralrorel.adapters.items;

import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser.ArchiveType;
import com.ralrorel.exceptions.NativeBrowseException;

import org.json.JSONObject;

import java.util.Date;

/**
 * A computer's backup in the backups list, browsed as a folder tree through its
 * AndroidDesktopArchiveBrowser.
 */
public class DesktopArchiveItem implements IAmItem {
    private final AndroidDesktopArchiveBrowser mBrowser;
    private final String mName;
    private final Date mLastBackup;
    private final ArchiveType mArchiveType;

    public DesktopArchiveItem(AndroidDesktopArchiveBrowser browser) {
        mBrowser = browser;
        JSONObject info = browser.getInfo();
        mName = info.optString("name");
        mLastBackup = info.has("lastBackup") ? new Date(info.optLong("lastBackup")) : null;
        mArchiveType = ArchiveType.valueOf(info.optString("archiveType", ArchiveType.FILES.name()));
    }

    public AndroidDesktopArchiveBrowser getBrowser() {
        return mBrowser;
    }

    public ArchiveType getArchiveType() {
        return mArchiveType;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Date getLastBackup() {
        return mLastBackup;
    }

    @Override
    public boolean isPasswordRequired(boolean checkEntered) {
        return mBrowser.isPasswordRequired(checkEntered);
    }

    @Override
    public boolean checkPassword(String password) {
        return mBrowser.checkPassword(password);
    }

    /**
     * A computer's backups are managed by the computer that makes them.
     */
    @Override
    public boolean allowToDelete() {
        return false;
    }

    @Override
    public void deleteArchive(String password) throws NativeBrowseException {
        throw new NativeBrowseException("A computer's backup is deleted on the computer");
    }

    /**
     * The engine checks the password each time the archive is opened, which happens only when its
     * folders are browsed: there is no open browser to renew.
     */
    @Override
    public void refreshDeviceBrowser() {
    }

    @Override
    public void disposeBrowsers() {
        mBrowser.Dispose();
    }
}
