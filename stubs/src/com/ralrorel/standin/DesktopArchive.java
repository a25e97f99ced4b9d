package com.ralrorel.standin;

import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the native engine's browser of a computer's archive, or of one folder of it: the
 * archive is a folder of the store whose archive.json has kind "desktop" and "archiveType"
 * (FILES or MACHINE, FILES when missing); its tree is its folder files/. An encrypted archive is
 * listed only once its password was accepted (StandInEngine.browsePasswords()).
 */
public class DesktopArchive {
    static final String TREE = "files";

    public final File archive;
    /** The folder's path in the tree, "" for the root; null for the archive itself. */
    public final String path;

    DesktopArchive(File archive, String path) {
        this.archive = archive;
        this.path = path;
    }

    public static DesktopArchive of(long handle) {
        return StandInEngine.object(handle);
    }

    public JSONObject info() {
        return StandInEngine.archiveInfo(archive);
    }

    String archiveType() {
        return info().optString("archiveType", "FILES");
    }

    boolean isEncrypted() {
        return !info().isNull("password");
    }

    boolean isAccepted() {
        String given = StandInEngine.get().browsePasswords().get(info().optString("id"));
        return given != null && given.equals(info().optString("password"));
    }

    /**
     * The folders first, then the files, each by name.
     */
    JSONArray children() throws NativeBrowseException {
        if (isEncrypted() && !isAccepted())
            throw new NativeInvalidCredentialsException("The archive's password was not given");
        File folder = folder();
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null)
            throw new NativeBrowseException("No folder " + path);
        Arrays.sort(children, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase()));
        JSONArray result = new JSONArray();
        try {
            for (File child : children)
                result.put(new JSONObject()
                        .put("name", child.getName())
                        .put("directory", child.isDirectory())
                        .put("size", child.isDirectory() ? 0 : child.length())
                        .put("modified", child.lastModified()));
        } catch (JSONException e) {
            throw new NativeBrowseException(e.getMessage());
        }
        return result;
    }

    /**
     * The folder of the tree at path; null for a path that leaves the tree.
     */
    private File folder() {
        File root = new File(archive, TREE);
        File folder = path == null || path.isEmpty() ? root : new File(root, path);
        try {
            return folder.getCanonicalPath().startsWith(root.getCanonicalPath()) ? folder : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
