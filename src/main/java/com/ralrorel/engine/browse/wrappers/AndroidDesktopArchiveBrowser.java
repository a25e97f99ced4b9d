package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Java wrapper around a native browser of a computer archive (path null) or of one folder of its
 * tree.
 */
public class AndroidDesktopArchiveBrowser extends NativeObject implements IDeviceBrowser {
    private static final long serialVersionUID = -8127345519064381269L;

    /**
     * What a computer archive holds: chosen files and folders, or a whole machine.
     */
    public enum ArchiveType {
        FILES,
        MACHINE
    }

    /**
     * The archive's id, name, archiveType, lastBackup (milliseconds) and encrypted.
     */
    private native JSONObject GetInfo();

    /**
     * The folder's path in the archive's tree, "" for the root; null for the archive itself.
     */
    private native String GetPath();

    private native boolean IsPasswordRequired(boolean checkEntered);

    private native boolean CheckPassword(String password);

    private native void Start(OnStartListener listener);

    private native long NativeGetDirectoryBrowser(String archiveType, String path);

    /**
     * One object per child of the folder: name, directory, size and modified (milliseconds).
     */
    private native JSONArray GetChildren() throws NativeBrowseException;

    private native void NativeDispose();

    @Override
    public native void cancel();

    public AndroidDesktopArchiveBrowser(long pointer) {
        super(pointer);
    }

    public JSONObject getInfo() {
        return GetInfo();
    }

    public String getPath() {
        return GetPath();
    }

    @Override
    public BrowseType getBrowseType() {
        return GetPath() == null ? BrowseType.DESKTOP_ARCHIVE : BrowseType.DIRECTORY;
    }

    /**
     * With checkEntered, a password already accepted for this archive counts as given.
     */
    public boolean isPasswordRequired(boolean checkEntered) {
        return IsPasswordRequired(checkEntered);
    }

    /**
     * True when the password opens the archive; the engine then keeps it for browsing.
     */
    public boolean checkPassword(String password) {
        return CheckPassword(password);
    }

    @Override
    public void start(OnStartListener listener) {
        Start(listener);
    }

    @Override
    public AndroidDesktopArchiveBrowser getDirectoryBrowser(ArchiveType archiveType, String path) {
        return new AndroidDesktopArchiveBrowser(NativeGetDirectoryBrowser(archiveType.name(), path));
    }

    /**
     * The browser of the child folder of this folder named name.
     */
    public AndroidDesktopArchiveBrowser getChildBrowser(String name) {
        String path = GetPath();
        return new AndroidDesktopArchiveBrowser(NativeGetDirectoryBrowser(GetInfo().optString("archiveType"),
                path == null || path.isEmpty() ? name : path + "/" + name));
    }

    /**
     * The folder's children, as the engine lists them. Blocks: call it off the UI thread.
     */
    public List<DirectoryItem> getChildren() throws NativeBrowseException {
        List<DirectoryItem> result = new ArrayList<>();
        try {
            JSONArray children = GetChildren();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                result.add(new DirectoryItem(this, child.getString("name"), child.optBoolean("directory"),
                        child.optLong("size"), new Date(child.optLong("modified"))));
            }
        } catch (JSONException e) {
            throw new NativeBrowseException(e.getMessage());
        }
        return result;
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
