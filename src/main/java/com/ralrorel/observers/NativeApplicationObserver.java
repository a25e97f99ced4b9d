package com.ralrorel.observers;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;

/**
 * What the native engine reports about the application; each state report returns the observer
 * of the engine state.
 */
public interface NativeApplicationObserver {

    NativeEngineObserver onStateChanged(ApplicationState state);

    void onBackendConnectionStatusChanged(BackendConnectionStatus status);

    void onArchivePasswordRequired(ArchiveInfo archiveInfo, NativePasswordAgentHandler passwordAgent, NativeObserverHandlerBoolean resultHandler);

    void onAccountPasswordRequired();

    class ApplicationState {
        public enum Value {SignedOut, SigningIn, SignedIn, SignInFailed}

        public final Value Current;

        public ApplicationState(Value current) {
            Current = current;
        }
    }

    class BackendConnectionStatus {
        public final boolean Connected;

        public BackendConnectionStatus(boolean connected) {
            Connected = connected;
        }
    }

    class ArchiveInfo {
        public final String Id;
        public final String Name;

        public ArchiveInfo(String id, String name) {
            Id = id;
            Name = name;
        }

        @Override
        public String toString() {
            return Name + " (" + Id + ")";
        }
    }
}
