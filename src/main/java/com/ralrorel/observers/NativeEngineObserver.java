package com.ralrorel.observers;

/**
 * What the native engine reports about its own state; each report returns the observer of the
 * session state.
 */
public interface NativeEngineObserver {

    NativeSessionObserver OnStateChanged(EngineState state);

    class EngineState {
        public enum Value {Stopped, InitialSetup, Idle, Analysing, BackingUp, Restoring, Synchronizing}

        /**
         * Filled by the engine when it reports InitialSetup.
         */
        public static class InitialSetupDetails {
            public static boolean IsRecoveryPossible;
        }

        public final Value Current;

        public EngineState(Value current) {
            Current = current;
        }
    }
}
