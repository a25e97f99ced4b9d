package com.ralrorel.exceptions;

/**
 * Thrown while the engine service is not bound.
 */
public class EngineNullException extends Exception {
    public EngineNullException() {
        super("Engine service is not bound");
    }
}
