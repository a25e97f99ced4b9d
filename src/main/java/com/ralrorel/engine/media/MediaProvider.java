package com.ralrorel.engine.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.tools.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads this device's photos and videos (MediaStore, external volume) for backup and writes
 * backed-up ones back with their bytes.
 * <p>
 * An item is {"id", "kind" ("PHOTOS" or "VIDEOS"), "_data" (the file on this device),
 * "_display_name", "mime_type", "_size", "datetaken", "date_added", "date_modified", "width",
 * "height", "bucket_display_name", and "orientation" for a photo or "duration" for a video}
 * (MediaStore columns; null ones left out). The id is a digest of kind, display name, size and
 * date taken.
 */
public class MediaProvider {
    private static final String[] COMMON_COLUMNS = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
    };

    private final Set<ProviderItem> kinds;
    private final ContentResolver resolver;
    private Set<String> existingIds;

    private MediaProvider(Set<ProviderItem> kinds) {
        this.kinds = kinds;
        resolver = AppContextHolder.getAppContext().getContentResolver();
    }

    /**
     * A provider of the media kinds (PHOTOS, VIDEOS) among supportedItems.
     */
    public static MediaProvider Create(Set supportedItems) {
        Set<ProviderItem> kinds = EnumSet.noneOf(ProviderItem.class);
        for (ProviderItem kind : new ProviderItem[]{ProviderItem.PHOTOS, ProviderItem.VIDEOS}) {
            if (supportedItems.contains(kind))
                kinds.add(kind);
        }
        return new MediaProvider(kinds);
    }

    public Set<ProviderItem> getKinds() {
        return kinds;
    }

    /**
     * Every photo and video of the kinds this provider serves.
     */
    public List<JSONObject> readAll() throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (ProviderItem kind : kinds)
            items.addAll(readAll(kind));
        return items;
    }

    /**
     * Every item of one kind (PHOTOS or VIDEOS), oldest first; empty for a kind not served.
     */
    public List<JSONObject> readAll(ProviderItem kind) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        if (!kinds.contains(kind))
            return items;
        try (Cursor cursor = resolver.query(contentUri(kind), columns(kind), null, null,
                MediaStore.MediaColumns.DATE_ADDED)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject item = JSONTools.ContentValuesToJSON(JSONTools.cursorRowToContentValues(cursor));
                item.put("kind", kind.name());
                item.put("id", idOf(item));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The item's bytes, read from its file on this device.
     */
    public InputStream openContent(JSONObject item) throws IOException {
        return new FileInputStream(item.optString(MediaStore.MediaColumns.DATA));
    }

    /**
     * Stores content as a new file in the public Pictures (photo) or Movies (video) folder and
     * adds it to the MediaStore with the item's details. The item keeps its display name even
     * when its file is renamed because the folder has a file of that name. Returns false, writing
     * nothing, when the device already holds the item or the provider does not serve its kind.
     */
    public boolean write(JSONObject item, InputStream content) throws JSONException, IOException {
        ProviderItem kind = ProviderItem.valueOf(item.getString("kind"));
        String id = idOf(item);
        if (!kinds.contains(kind) || existingIds().contains(id))
            return false;

        File folder = Environment.getExternalStoragePublicDirectory(
                kind == ProviderItem.PHOTOS ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        String displayName = item.optString(MediaStore.MediaColumns.DISPLAY_NAME, id);
        File file = freeFile(folder, displayName);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = content.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }

        JSONObject row = new JSONObject();
        for (String column : columns(kind)) {
            if (!item.isNull(column))
                row.put(column, item.get(column));
        }
        ContentValues values = JSONTools.JSONToContentValues(row);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.TITLE, displayName.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.remove(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        resolver.insert(contentUri(kind), values);
        existingIds.add(id);
        return true;
    }

    private static Uri contentUri(ProviderItem kind) {
        return kind == ProviderItem.PHOTOS
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    private static String[] columns(ProviderItem kind) {
        String[] columns = new String[COMMON_COLUMNS.length + 1];
        System.arraycopy(COMMON_COLUMNS, 0, columns, 0, COMMON_COLUMNS.length);
        columns[COMMON_COLUMNS.length] = kind == ProviderItem.PHOTOS
                ? MediaStore.Images.ImageColumns.ORIENTATION
                : MediaStore.Video.VideoColumns.DURATION;
        return columns;
    }

    private static File freeFile(File folder, String name) {
        File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++)
            file = new File(folder, base + " (" + i + ")" + extension);
        return file;
    }

    private static String idOf(JSONObject item) throws JSONException {
        JSONObject key = new JSONObject();
        for (String column : new String[]{"kind", MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN})
            key.put(column, item.isNull(column) ? JSONObject.NULL : item.get(column));
        return "media-" + JSONTools.digest(key);
    }

    private Set<String> existingIds() throws JSONException {
        if (existingIds == null) {
            existingIds = new HashSet<>();
            for (JSONObject item : readAll())
                existingIds.add(item.getString("id"));
        }
        return existingIds;
    }
}
