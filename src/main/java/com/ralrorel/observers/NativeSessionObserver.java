package com.ralrorel.observers;

import com.ralrorel.engine.SessionProgress;

/**
 * What the native engine reports about the running session.
 */
public interface NativeSessionObserver {

    void OnStateChanged(SessionState state);

    void OnProgress(SessionProgress progress);

    class SessionState {
        public enum Value {Idle, Connecting, Active, Completed, Canceled, Error, AuthenticationFailed, OutOfDevices, OutOfStorage, WaitingForNetwork}

        public final Value Current;

        public SessionState(Value current) {
            Current = current;
        }
    }
}
