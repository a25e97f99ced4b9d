package com.ralrorel.utils;

/**
 * The kind of long operation the engine service runs.
 */
public enum OperationMode {
    BACKUP,
    RESTORE
}
