package com.ralrorel.engine.task;

import com.ralrorel.engine.NativeObject;

/**
 * Answers a question the engine asked an observer.
 */
public class NativeObserverHandlerBoolean extends NativeObject {
    private static final long serialVersionUID = 1L;

    public NativeObserverHandlerBoolean(long pointer) {
        super(pointer);
    }

    public native void onComplete(boolean result);

    @Override
    public void Dispose() {
    }
}
