package com.ralrorel.standin;

import com.ralrorel.engine.ProviderItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native engine's browser of one device archive (a folder of the store, see
 * DeviceArchiver): the categories it holds and the single items added for a restore. Opened
 * without the archive's password it shows nothing.
 */
public class BrowsedDevice {
    public final File archive;
    public final boolean unlocked;
    /** Items added one by one (AddPhotoAsset), by category. */
    final Map<ProviderItem, Set<String>> added = new EnumMap<>(ProviderItem.class);

    BrowsedDevice(File archive, boolean unlocked) {
        this.archive = archive;
        this.unlocked = unlocked;
    }

    public static BrowsedDevice of(long handle) {
        return StandInEngine.object(handle);
    }

    public JSONObject info() {
        return StandInEngine.archiveInfo(archive);
    }

    /**
     * The categories whose file the archive holds; PHOTOS and VIDEOS share media.json.
     */
    public Set<ProviderItem> categories() {
        Set<ProviderItem> categories = EnumSet.noneOf(ProviderItem.class);
        if (!unlocked)
            return categories;
        for (ProviderItem category : ProviderItem.values())
            if (new File(archive, fileName(category)).isFile())
                categories.add(category);
        return categories;
    }

    /**
     * Leaf items of the category: contacts, events, messages, photos or videos.
     */
    public int count(ProviderItem category) {
        if (!unlocked)
            return 0;
        try {
            JSONObject file = DeviceArchiver.read(archive, category);
            if (category != ProviderItem.PHOTOS && category != ProviderItem.VIDEOS)
                return file.optInt("count");
            int count = 0;
            for (int i = 0; i < file.getJSONArray("items").length(); i++)
                if (category.name().equals(file.getJSONArray("items").getJSONObject(i).optString("kind")))
                    count++;
            return count;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable archive " + archive, e);
        }
    }

    /**
     * This Android device takes back what Android devices backed up; messages of other platforms
     * are not written into its SMS store, and reminders never.
     */
    public boolean isRestoreSupported(ProviderItem category) {
        if (category == ProviderItem.REMINDERS)
            return false;
        return category != ProviderItem.MESSAGES || "Android".equals(info().optString("platform"));
    }

    DeviceSelection filter(Set<ProviderItem> categories) {
        Set<ProviderItem> kept = EnumSet.noneOf(ProviderItem.class);
        kept.addAll(categories);
        kept.retainAll(categories());
        return new DeviceSelection(archive, kept, null);
    }

    DeviceSelection filteredDevice() {
        Map<ProviderItem, Set<String>> selection = new EnumMap<>(ProviderItem.class);
        for (Map.Entry<ProviderItem, Set<String>> entry : added.entrySet())
            selection.put(entry.getKey(), new HashSet<>(entry.getValue()));
        Set<ProviderItem> categories = EnumSet.noneOf(ProviderItem.class);
        if (unlocked)
            categories.addAll(selection.keySet());
        return new DeviceSelection(archive, categories, selection);
    }

    void add(ProviderItem category, String itemId) {
        added.computeIfAbsent(category, c -> new HashSet<>()).add(itemId);
    }

    private static String fileName(ProviderItem category) {
        switch (category) {
            case CONTACTS:
                return DeviceArchiver.CONTACTS_FILE;
            case CALENDARS:
                return DeviceArchiver.CALENDARS_FILE;
            case MESSAGES:
                return DeviceArchiver.MESSAGES_FILE;
            case PHOTOS:
            case VIDEOS:
                return DeviceArchiver.MEDIA_FILE;
            default:
                return category.name().toLowerCase() + ".json";
        }
    }
}
