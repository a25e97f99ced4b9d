package com.ralrorel.standin;

import android.net.Uri;

import com.ralrorel.engine.ProviderItem;

import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the native engine's browser of one photo or video of a device archive: its item
 * in media.json (see DeviceArchiver) and its file in the archive's media/ folder, which is where
 * its content is served from (a file:// URI).
 */
public class BrowsedMedia {
    public final File archive;
    public final JSONObject item;

    BrowsedMedia(File archive, JSONObject item) {
        this.archive = archive;
        this.item = item;
    }

    public static BrowsedMedia of(long handle) {
        return StandInEngine.object(handle);
    }

    public ProviderItem kind() {
        return ProviderItem.valueOf(item.optString("kind"));
    }

    /**
     * The media file, or null when the archive lacks it.
     */
    public File file() {
        String path = item.optString("file", null);
        if (path == null)
            return null;
        File file = new File(archive, path);
        return file.isFile() ? file : null;
    }

    public String contentUri() {
        File file = file();
        return file == null ? null : Uri.fromFile(file).toString();
    }

    /**
     * A photo is its own thumbnail (the viewer scales it down); the archive keeps no still image
     * of a video.
     */
    public String thumbnailUri() {
        return kind() == ProviderItem.PHOTOS ? contentUri() : null;
    }

    /**
     * When it was taken (ms), else when it was added to its device (s).
     */
    public long date() {
        if (item.has("datetaken"))
            return item.optLong("datetaken");
        return item.optLong("date_added") * 1000;
    }
}
