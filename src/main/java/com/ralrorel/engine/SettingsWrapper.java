package com.ralrorel.engine;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Editable copy of the backup settings that several screens share: each edit is kept here and
 * reaches the engine's Settings only through Save(). Built from a plain set of providers (during
 * onboarding, before the engine's settings are written) or from the engine's Settings.
 */
public class SettingsWrapper implements Serializable {

    /**
     * Null when the wrapper was built from a plain set; Save() then has nowhere to write.
     */
    private final Settings settings;
    private final Set<ProviderItem> protections = new HashSet<>();

    public SettingsWrapper(Set<ProviderItem> protections) {
        this.settings = null;
        this.protections.addAll(protections);
    }

    public SettingsWrapper(Settings settings) {
        this.settings = settings;
        this.protections.addAll(settings.GetProtections());
    }

    /**
     * A copy: changing it does not change the wrapper.
     */
    public Set<ProviderItem> GetProtections() {
        return protections.isEmpty() ? EnumSet.noneOf(ProviderItem.class) : EnumSet.copyOf(protections);
    }

    public void SetProtection(Set<ProviderItem> items) {
        protections.clear();
        protections.addAll(items);
    }

    public boolean IsProtected(ProviderItem item) {
        return protections.contains(item);
    }

    /**
     * Writes the edits to the engine's Settings, when the wrapper was built from them.
     */
    public void Save() {
        if (settings != null)
            settings.SetProtection(GetProtections());
    }
}
