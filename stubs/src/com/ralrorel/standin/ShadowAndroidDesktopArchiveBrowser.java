/*
 * Answers each native call from the DesktopArchive behind the real object's pointer, reading its
 * JSON at once; an accepted password is stored in the engine's browse passwords under the
 * archive's id, and each folder opened gets a new handle.
 */
package com.ralrorel.standin;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.exceptions.NativeBrowseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow: the natives of AndroidDesktopArchiveBrowser, the native engine's browser of
 * a computer's archive and of its folders, answered by the stand-in's DesktopArchive behind the
 * handle.
 */
@Implements(AndroidDesktopArchiveBrowser.class)
public class ShadowAndroidDesktopArchiveBrowser {
    @RealObject
    private AndroidDesktopArchiveBrowser real;

    private DesktopArchive archive() {
        return DesktopArchive.of(real.getPointer());
    }

    @Implementation
    public JSONObject GetInfo() throws JSONException {
        DesktopArchive archive = archive();
        JSONObject info = archive.info();
        JSONObject result = new JSONObject()
                .put("id", info.optString("id"))
                .put("name", info.optString("name"))
                .put("archiveType", archive.archiveType())
                .put("encrypted", archive.isEncrypted());
        if (info.has("lastBackup"))
            result.put("lastBackup", info.getLong("lastBackup"));
        return result;
    }

    @Implementation
    public String GetPath() {
        return archive().path;
    }

    @Implementation
    public boolean IsPasswordRequired(boolean checkEntered) {
        DesktopArchive archive = archive();
        return archive.isEncrypted() && !(checkEntered && archive.isAccepted());
    }

    @Implementation
    public boolean CheckPassword(String password) {
        DesktopArchive archive = archive();
        if (archive.isEncrypted() && !archive.info().optString("password").equals(password))
            return false;
        StandInEngine.get().browsePasswords().put(archive.info().optString("id"), password);
        return true;
    }

    /**
     * The archive is at hand at once; the answer comes through the main looper.
     */
    @Implementation
    public void Start(IDeviceBrowser.OnStartListener listener) {
        StandInEngine.get().postAnswer(listener::onStarted);
    }

    @Implementation
    public long NativeGetDirectoryBrowser(String archiveType, String path) {
        return StandInEngine.handle(new DesktopArchive(archive().archive, path == null ? "" : path));
    }

    @Implementation
    public JSONArray GetChildren() throws NativeBrowseException {
        return archive().children();
    }

    /**
     * Listing is done at once here, so there is nothing to stop.
     */
    @Implementation
    public void cancel() {
    }

    @Implementation
    public void NativeDispose() {
    }
}
