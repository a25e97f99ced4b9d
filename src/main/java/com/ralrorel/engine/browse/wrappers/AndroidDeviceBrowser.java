package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.ProviderItem;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Java wrapper around a native browser of one device backup: its data categories, and the
 * readers that restore all or part of it.
 */
public class AndroidDeviceBrowser extends NativeObject {
    private static final long serialVersionUID = -3590426816409213875L;

    private native long NativeFilter(Set<ProviderItem> kinds);

    private native long NativeClone();

    private native long NativeCreateFilteredDevice();

    private native void NativeDispose();

    /**
     * The name of the backed-up device.
     */
    public native String GetDisplayName();

    /**
     * The categories the backup holds.
     */
    public native Set<ProviderItem> GetPossibleResources();

    public native int GetItemsCount(ProviderItem kind);

    /**
     * Whether the engine can write this category of the backup back to this device.
     */
    public native boolean IsRestoreSupported(ProviderItem kind);

    /**
     * Adds one photo or video of the backup to the items CreateFilteredDevice restores.
     */
    public native void AddPhotoAsset(String sourceId, String itemId, ProviderItem sourceKind);

    /**
     * The contacts of the backup: {"id", "account"} each.
     */
    public native JSONArray GetContacts();

    private native long NativeBrowseContact(String contactId);

    /**
     * The calendars of the backup: {"id", "name", "account", "color", "events" (their count)} each.
     */
    public native JSONArray GetCalendars();

    private native long[] NativeGetMessageThreads();

    private native long[] NativeGetPhotoAssets(ProviderItem kind);

    public AndroidDeviceBrowser(long pointer) {
        super(pointer);
    }

    /**
     * The browser of one contact's details.
     */
    public AndroidContactDetailBrowser BrowseContact(String contactId) {
        return new AndroidContactDetailBrowser(NativeBrowseContact(contactId));
    }

    /**
     * The browsers of the backup's SMS conversations.
     */
    public List<AndroidMessageThreadBrowser> GetMessageThreads() {
        List<AndroidMessageThreadBrowser> threads = new ArrayList<>();
        for (long thread : NativeGetMessageThreads()) {
            threads.add(new AndroidMessageThreadBrowser(thread));
        }
        return threads;
    }

    /**
     * The browsers of the backup's photos (kind PHOTOS) or videos (kind VIDEOS).
     */
    public List<AndroidPhotoAssetBrowser> GetPhotoAssets(ProviderItem kind) {
        List<AndroidPhotoAssetBrowser> assets = new ArrayList<>();
        for (long asset : NativeGetPhotoAssets(kind)) {
            assets.add(new AndroidPhotoAssetBrowser(asset));
        }
        return assets;
    }

    /**
     * A reader of the whole categories chosen in the category list.
     */
    public DeviceReader Filter(Set<SelectProviderItem> items) {
        Set<ProviderItem> kinds = EnumSet.noneOf(ProviderItem.class);
        for (SelectProviderItem item : items) {
            kinds.add(item.getProviderItem());
        }
        return new DeviceReader(NativeFilter(kinds));
    }

    /**
     * A new browser of the same backup with nothing added yet, so single items can be added to it
     * without touching this one.
     */
    public AndroidDeviceBrowser Clone() {
        return new AndroidDeviceBrowser(NativeClone());
    }

    /**
     * A reader of the single items added to this browser.
     */
    public DeviceReader CreateFilteredDevice() {
        return new DeviceReader(NativeCreateFilteredDevice());
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
