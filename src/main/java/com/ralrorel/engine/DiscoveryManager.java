package com.ralrorel.engine;

/**
 * Finds computers' backup services on the local network.
 */
public class DiscoveryManager extends NativeObject {
    private static final long serialVersionUID = 1L;

    public DiscoveryManager(long pointer) {
        super(pointer);
    }

    @Override
    public void Dispose() {
    }
}
