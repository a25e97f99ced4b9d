package com.ralrorel.observers;

import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;

/**
 * Told of every change of the application (sign in) state.
 */
public interface ApplicationObserver {
    void onStateChanged(ApplicationState state);
}
