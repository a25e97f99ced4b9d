package com.ralrorel.standin;

import com.ralrorel.engine.DeviceReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow: the natives of DeviceReader, the native engine's reader of part of a device
 * archive; the stand-in's DeviceSelection behind the handle is what RunRestore restores.
 */
@Implements(DeviceReader.class)
public class ShadowDeviceReader {

    @Implementation
    public void NativeDispose() {
    }
}
