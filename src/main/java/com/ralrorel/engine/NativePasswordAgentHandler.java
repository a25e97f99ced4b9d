package com.ralrorel.engine;

/**
 * Hands an archive password to the engine when it asks for one.
 */
public class NativePasswordAgentHandler extends NativeObject {
    private static final long serialVersionUID = 1L;

    public NativePasswordAgentHandler(long pointer) {
        super(pointer);
    }

    @Override
    public void Dispose() {
    }
}
