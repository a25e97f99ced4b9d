package com.ralrorel.engine;

import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

/**
 * Tells whether this device is still the one the account backs up.
 */
public class DeviceAcquiredController extends NativeObject {
    private static final long serialVersionUID = 1L;

    public DeviceAcquiredController(long pointer) {
        super(pointer);
    }

    public native NativeTaskHandlerBoolean Refresh();

    @Override
    public void Dispose() {
    }
}
