/*
 * Answers each native call from the BrowsedDevice behind the real object's pointer. Item lists are
 * read from the category's file through DeviceArchiver.read, and come back empty when the device's
 * categories lack the one asked for. Contacts, message threads and media are handed out as new
 * engine handles wrapping their JSON. An unreadable file raises IllegalStateException, and an
 * unknown contact id raises IllegalArgumentException.
 */
package com.ralrorel.standin;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.Set;

/**
 * Robolectric shadow: the natives of AndroidDeviceBrowser, the native engine's browser of one
 * device archive, answered by the stand-in's BrowsedDevice behind the handle.
 */
@Implements(AndroidDeviceBrowser.class)
public class ShadowAndroidDeviceBrowser {
    @RealObject
    private AndroidDeviceBrowser real;

    private BrowsedDevice device() {
        return BrowsedDevice.of(real.getPointer());
    }

    @Implementation
    public String GetDisplayName() {
        return device().info().optString("name", null);
    }

    @Implementation
    public Set<ProviderItem> GetPossibleResources() {
        return device().categories();
    }

    @Implementation
    public int GetItemsCount(ProviderItem kind) {
        return device().count(kind);
    }

    @Implementation
    public boolean IsRestoreSupported(ProviderItem kind) {
        return device().isRestoreSupported(kind);
    }

    @Implementation
    public void AddPhotoAsset(String sourceId, String itemId, ProviderItem sourceKind) {
        device().add(sourceKind, itemId);
    }

    @Implementation
    public long NativeFilter(Set<ProviderItem> kinds) {
        return StandInEngine.handle(device().filter(kinds));
    }

    @Implementation
    public long NativeClone() {
        BrowsedDevice device = device();
        return StandInEngine.handle(new BrowsedDevice(device.archive, device.unlocked));
    }

    @Implementation
    public long NativeCreateFilteredDevice() {
        return StandInEngine.handle(device().filteredDevice());
    }

    @Implementation
    public void NativeDispose() {
    }

    /**
     * The items of the category's file; none while the archive is locked or lacks the category.
     */
    private JSONArray items(ProviderItem category) {
        BrowsedDevice device = device();
        if (!device.categories().contains(category))
            return new JSONArray();
        try {
            return DeviceArchiver.read(device.archive, category).getJSONArray("items");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable archive " + device.archive, e);
        }
    }

    private JSONObject item(ProviderItem category, String id) {
        JSONArray items = items(category);
        for (int i = 0; i < items.length(); i++)
            if (id.equals(items.optJSONObject(i).optString("id")))
                return items.optJSONObject(i);
        throw new IllegalArgumentException("No item " + id + " in " + category);
    }

    @Implementation
    public JSONArray GetContacts() throws JSONException {
        JSONArray contacts = new JSONArray();
        JSONArray items = items(ProviderItem.CONTACTS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject contact = items.getJSONObject(i);
            contacts.put(new JSONObject()
                    .put("id", contact.getString("id"))
                    .put("account", contact.optString("account_name", "")));
        }
        return contacts;
    }

    /**
     * A contact-detail object (ShadowAndroidContactDetailBrowser) is the contact's JSON.
     */
    @Implementation
    public long NativeBrowseContact(String contactId) {
        return StandInEngine.handle(item(ProviderItem.CONTACTS, contactId));
    }

    @Implementation
    public JSONArray GetCalendars() throws JSONException {
        JSONArray calendars = new JSONArray();
        JSONArray items = items(ProviderItem.CALENDARS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject calendar = items.getJSONObject(i);
            JSONArray events = calendar.optJSONArray("events");
            calendars.put(new JSONObject()
                    .put("id", calendar.getString("id"))
                    .put("name", calendar.optString("calendar_displayName", calendar.optString("name", "")))
                    .put("account", calendar.optString("account_name", ""))
                    .put("color", calendar.optInt("calendar_color"))
                    .put("events", events == null ? 0 : events.length()));
        }
        return calendars;
    }

    /**
     * A message-thread object (ShadowAndroidMessageThreadBrowser) is the conversation's JSON.
     */
    @Implementation
    public long[] NativeGetMessageThreads() {
        JSONArray items = items(ProviderItem.MESSAGES);
        long[] threads = new long[items.length()];
        for (int i = 0; i < items.length(); i++)
            threads[i] = StandInEngine.handle(items.optJSONObject(i));
        return threads;
    }

    /**
     * The photos or videos of media.json (its items of that "kind"), each a BrowsedMedia.
     */
    @Implementation
    public long[] NativeGetPhotoAssets(ProviderItem kind) {
        JSONArray items = items(kind);
        java.util.List<Long> assets = new java.util.ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            if (kind.name().equals(items.optJSONObject(i).optString("kind")))
                assets.add(StandInEngine.handle(new BrowsedMedia(device().archive, items.optJSONObject(i))));
        long[] handles = new long[assets.size()];
        for (int i = 0; i < handles.length; i++)
            handles[i] = assets.get(i);
        return handles;
    }
}
