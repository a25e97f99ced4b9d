package com.ralrorel.standin;

import com.ralrorel.engine.DeviceAcquiredController;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native device-acquired check: this device is the one
 * the account backs up while its archive is in the signed-in destination.
 */
@Implements(DeviceAcquiredController.class)
public class ShadowDeviceAcquiredController {

    @Implementation
    protected NativeTaskHandlerBoolean Refresh() {
        NativeTaskHandlerBoolean task = new NativeTaskHandlerBoolean();
        StandInEngine engine = StandInEngine.get();
        if (engine.destination() == null) {
            engine.postAnswer(() -> task.fail(new IllegalStateException("Not signed in")));
        } else {
            boolean acquired = engine.archiveExists();
            engine.postAnswer(() -> task.complete(acquired));
        }
        return task;
    }
}
