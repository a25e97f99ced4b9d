package com.ralrorel.observers;

import com.ralrorel.engine.SessionProgress;
import com.ralrorel.observers.NativeSessionObserver.SessionState;

/**
 * Told of the state and progress of the running backup or restore session.
 */
public interface SessionObserver {
    void onStateChanged(SessionState state);

    void onProgress(SessionProgress progress);
}
