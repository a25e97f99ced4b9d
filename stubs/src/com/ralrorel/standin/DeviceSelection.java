package com.ralrorel.standin;

import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.ProviderItem;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for what the native engine's device reader holds: the part of one device archive a
 * restore writes back, in the terms of DeviceArchiver.restore (categories, and per category the
 * item ids, or no entry for the whole category). An archive whose password was not given yields
 * an empty selection.
 */
public class DeviceSelection {
    public final File archive;
    public final Set<ProviderItem> categories;
    /** Null when the categories are restored whole. */
    public final Map<ProviderItem, Set<String>> selection;

    DeviceSelection(File archive, Set<ProviderItem> categories, Map<ProviderItem, Set<String>> selection) {
        this.archive = archive;
        this.categories = categories;
        this.selection = selection;
    }

    /**
     * The selection behind a reader made by AndroidDeviceBrowser.Filter or CreateFilteredDevice.
     */
    public static DeviceSelection of(DeviceReader reader) {
        return StandInEngine.object(reader.getPointer());
    }
}
