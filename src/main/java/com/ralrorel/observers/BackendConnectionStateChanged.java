package com.ralrorel.observers;

import com.ralrorel.observers.NativeApplicationObserver.BackendConnectionStatus;

public interface BackendConnectionStateChanged {
    void onBackendConnectionStateChanged(BackendConnectionStatus status);
}
