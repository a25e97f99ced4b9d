package com.ralrorel.standin;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;

/**
 * Robolectric shadow standing in for the native settings behind Settings: the signed-in
 * destination's settings.json in the stand-in engine's store.
 */
@Implements(Settings.class)
public class ShadowSettings {

    @Implementation
    protected Set<ProviderItem> GetProtections() {
        return StandInEngine.get().getProtections();
    }

    @Implementation
    protected void SetProtection(Set<ProviderItem> protections) {
        StandInEngine.get().setProtections(protections);
    }

    @Implementation
    protected boolean isEncrypted() {
        return StandInEngine.get().isEncrypted();
    }
}
