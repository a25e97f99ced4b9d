package com.ralrorel.engine;

import java.util.Set;

/**
 * The engine's backup settings.
 */
public class Settings extends NativeObject {
    private static final long serialVersionUID = 1L;

    /**
     * Told whether the feedback reached the engine's service.
     */
    public interface FeedbackCallback {
        void onFeedbackSent(boolean sent);
    }

    public Settings(long pointer) {
        super(pointer);
    }

    public native Set<ProviderItem> GetProtections();

    public native void SetProtection(Set<ProviderItem> protections);

    public native boolean isEncrypted();

    @Override
    public void Dispose() {
    }
}
