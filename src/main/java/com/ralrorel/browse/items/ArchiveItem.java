package com.ralrorel.browse.items;

import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import java.util.Date;

/**
 * One mobile device backup of the destination, as listed by its AndroidCloudBrowser, with the
 * browser of its content.
 */
public class ArchiveItem {
    private final AndroidCloudBrowser cloudBrowser;
    private final String id;
    private final String name;
    private final String deviceId;
    private final String platform;
    private final Date lastBackup;
    private AndroidDeviceBrowser deviceBrowser;

    public ArchiveItem(AndroidCloudBrowser cloudBrowser, String id, String name, String deviceId,
                       String platform, Date lastBackup) {
        this.cloudBrowser = cloudBrowser;
        this.id = id;
        this.name = name;
        this.deviceId = deviceId;
        this.platform = platform;
        this.lastBackup = lastBackup;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Null when the engine did not tell.
     */
    public Date getLastBackup() {
        return lastBackup;
    }

    /**
     * Whether the archive is encrypted; with checkEntered, false once its password was accepted
     * in this session.
     */
    public boolean isPasswordRequired(boolean checkEntered) {
        return cloudBrowser.isPasswordRequired(id, checkEntered);
    }

    /**
     * Checks the password through the engine, which keeps an accepted one for browsing. Blocks:
     * call it off the UI thread.
     */
    public boolean checkPassword(String password) {
        return cloudBrowser.checkPassword(id, password);
    }

    /**
     * The browser of the archive's content, made on first use.
     */
    public AndroidDeviceBrowser getDeviceBrowser() {
        if (deviceBrowser == null) {
            deviceBrowser = cloudBrowser.browseDevice(id);
        }
        return deviceBrowser;
    }

    /**
     * Replaces the browser by a new one, which opens the archive with the password accepted since
     * the old one was made.
     */
    public void refreshDeviceBrowser() {
        if (deviceBrowser != null) {
            deviceBrowser.Dispose();
        }
        deviceBrowser = cloudBrowser.browseDevice(id);
    }
}
