package com.ralrorel.engine;

/**
 * Java wrapper around a native reader of a device backup: the part of a backup (categories or
 * single items) that a restore writes back to this device. Made by AndroidDeviceBrowser's
 * Filter or CreateFilteredDevice and handed to EngineService.startRestore.
 */
public class DeviceReader extends NativeObject {
    private static final long serialVersionUID = 4207613562104936417L;

    private native void NativeDispose();

    public DeviceReader(long pointer) {
        super(pointer);
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
