package com.ralrorel.standin;

import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric shadow: the natives of AndroidCloudBrowser, the native engine's browser of the
 * signed-in destination, answered from the stand-in engine's store (StandInEngine.archives()).
 * Passwords accepted for browsing are kept in StandInEngine.browsePasswords() until the engine's
 * cleanUpArchiveBrowsePasswords.
 */
@Implements(AndroidCloudBrowser.class)
public class ShadowAndroidCloudBrowser {
    /**
     * A password given for browsing opens the archive while it is still the archive's password.
     */
    private static boolean isAccepted(File archive) {
        JSONObject info = StandInEngine.archiveInfo(archive);
        String given = StandInEngine.get().browsePasswords().get(info.optString("id"));
        return given != null && given.equals(info.optString("password"));
    }

    private static File archive(String archiveId) {
        for (File archive : StandInEngine.get().archives())
            if (archiveId.equals(StandInEngine.archiveInfo(archive).optString("id")))
                return archive;
        throw new IllegalArgumentException("No archive " + archiveId);
    }

    private static boolean isEncrypted(File archive) {
        return !StandInEngine.archiveInfo(archive).isNull("password");
    }

    /**
     * The mobile archives of the destination, the newest backup first.
     */
    @Implementation
    public JSONArray GetArchives() throws JSONException {
        List<JSONObject> archives = new ArrayList<>();
        for (File archive : StandInEngine.get().archives()) {
            JSONObject info = StandInEngine.archiveInfo(archive);
            if (!"mobile".equals(info.optString("kind")))
                continue;
            JSONObject item = new JSONObject()
                    .put("id", info.getString("id"))
                    .put("name", info.optString("name"))
                    .put("deviceId", info.optString("deviceId"))
                    .put("platform", info.optString("platform"))
                    .put("encrypted", isEncrypted(archive));
            if (info.has("lastBackup"))
                item.put("lastBackup", info.getLong("lastBackup"));
            archives.add(item);
        }
        archives.sort((a, b) -> Long.compare(b.optLong("lastBackup"), a.optLong("lastBackup")));
        return new JSONArray(archives);
    }

    @Implementation
    public boolean IsPasswordRequired(String archiveId, boolean checkEntered) {
        File archive = archive(archiveId);
        return isEncrypted(archive) && !(checkEntered && isAccepted(archive));
    }

    @Implementation
    public boolean CheckPassword(String archiveId, String password) {
        File archive = archive(archiveId);
        if (isEncrypted(archive) && !StandInEngine.archiveInfo(archive).optString("password").equals(password))
            return false;
        StandInEngine.get().browsePasswords().put(archiveId, password);
        return true;
    }

    @Implementation
    public long BrowseDevice(String archiveId) {
        File archive = archive(archiveId);
        return StandInEngine.handle(new BrowsedDevice(archive, !isEncrypted(archive) || isAccepted(archive)));
    }

    /**
     * A computer's backup service deletes without a password (the app asks none for a local
     * login); the cloud asks the archive's password, or for an archive without one the account's.
     */
    @Implementation
    public void DeleteArchive(String archiveId, String password) throws com.ralrorel.exceptions.NativeBrowseException {
        StandInEngine engine = StandInEngine.get();
        File archive;
        try {
            archive = archive(archiveId);
        } catch (IllegalArgumentException e) {
            throw new com.ralrorel.exceptions.NativeBrowseException(e.getMessage());
        }
        if (engine.getBackendEntryPoint() == null) {
            String expected = isEncrypted(archive) ? StandInEngine.archiveInfo(archive).optString("password")
                    : StandInEngine.readJson(new File(engine.store, "accounts.json")).optString(engine.getLogin(), null);
            if (expected == null || !expected.equals(password))
                throw new com.ralrorel.exceptions.NativeInvalidCredentialsException("Wrong password for " + archiveId);
        }
        if (!engine.deleteArchive(archive))
            throw new com.ralrorel.exceptions.NativeBrowseException("Not deleted: " + archiveId);
        engine.browsePasswords().remove(archiveId);
    }

    /**
     * The computers' archives of the same destination (ShadowAndroidDesktopCloudBrowser).
     */
    @Implementation
    public long GetDesktopCloudBrowser() {
        return StandInEngine.handle(StandInEngine.get());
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
