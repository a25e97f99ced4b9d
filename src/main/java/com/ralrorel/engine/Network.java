package com.ralrorel.engine;

/**
 * The engine's view of the network.
 */
public class Network extends NativeObject {
    private static final long serialVersionUID = 1L;

    /**
     * Something that can be asked whether the engine's service is reachable.
     */
    public interface ReachabilityInspector {
    }

    public Network(long pointer) {
        super(pointer);
    }

    @Override
    public void Dispose() {
    }
}
