package com.ralrorel.observers;

import com.ralrorel.observers.NativeEngineObserver.EngineState;

/**
 * Told of every change of the engine state.
 */
public interface EngineObserver {
    void onStateChanged(EngineState state);
}
