package com.ralrorel.engine;

import java.io.Serializable;

/**
 * Base of the Java wrappers around native engine objects: the pointer is the native object's
 * handle, and Dispose releases it.
 */
public abstract class NativeObject implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final long pointer;

    protected NativeObject(long pointer) {
        this.pointer = pointer;
    }

    public long getPointer() {
        return pointer;
    }

    public abstract void Dispose();
}
