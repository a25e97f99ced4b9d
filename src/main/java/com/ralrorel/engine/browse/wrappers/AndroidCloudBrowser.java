package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.engine.NativeObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Java wrapper around the native browser of the signed-in destination: the mobile device
 * backups stored there, their passwords and the browsers of their content.
 */
public class AndroidCloudBrowser extends NativeObject {
    private static final long serialVersionUID = 2749318542963327814L;

    /**
     * One object per mobile backup: id, name, deviceId, platform, lastBackup (milliseconds) and
     * encrypted.
     */
    private native JSONArray GetArchives();

    private native boolean IsPasswordRequired(String archiveId, boolean checkEntered);

    private native boolean CheckPassword(String archiveId, String password);

    private native long BrowseDevice(String archiveId);

    private native void NativeDispose();

    /**
     * Stops a listing that is still running.
     */
    public native void cancel();

    public AndroidCloudBrowser(long pointer) {
        super(pointer);
    }

    /**
     * The mobile backups of the destination, as the engine lists them.
     */
    public List<ArchiveItem> getArchives() throws JSONException {
        List<ArchiveItem> result = new ArrayList<>();
        JSONArray archives = GetArchives();
        for (int i = 0; i < archives.length(); i++) {
            JSONObject archive = archives.getJSONObject(i);
            result.add(new ArchiveItem(this,
                    archive.getString("id"),
                    archive.getString("name"),
                    archive.optString("deviceId"),
                    archive.optString("platform"),
                    archive.has("lastBackup") ? new Date(archive.getLong("lastBackup")) : null));
        }
        return result;
    }

    /**
     * With checkEntered, a password already accepted for this archive counts as given.
     */
    public boolean isPasswordRequired(String archiveId, boolean checkEntered) {
        return IsPasswordRequired(archiveId, checkEntered);
    }

    /**
     * True when the password opens the archive; the engine then keeps it for browsing until
     * EngineService.clearArchiveBrowsePasswords.
     */
    public boolean checkPassword(String archiveId, String password) {
        return CheckPassword(archiveId, password);
    }

    public AndroidDeviceBrowser browseDevice(String archiveId) {
        return new AndroidDeviceBrowser(BrowseDevice(archiveId));
    }

    private native void DeleteArchive(String archiveId, String password) throws com.ralrorel.exceptions.NativeBrowseException;

    private native long GetDesktopCloudBrowser();

    /**
     * Deletes the archive from the destination. Blocks: call it off the UI thread. A wrong
     * password throws NativeInvalidCredentialsException.
     */
    public void deleteArchive(String archiveId, String password) throws com.ralrorel.exceptions.NativeBrowseException {
        DeleteArchive(archiveId, password);
    }

    /**
     * The browser of the computers' backups of the same destination.
     */
    public AndroidDesktopCloudBrowser getAndroidDesktopCloudBrowser() {
        return new AndroidDesktopCloudBrowser(GetDesktopCloudBrowser());
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
