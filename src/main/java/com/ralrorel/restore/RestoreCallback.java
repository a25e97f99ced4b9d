package com.ralrorel.restore;

/**
 * A browse screen that can restore what it shows: told when the user asks for the restore.
 */
public interface RestoreCallback {
    void onRestore();
}
