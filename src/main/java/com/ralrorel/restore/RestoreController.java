package com.ralrorel.restore;

/**
 * Links a browse screen's restore button to the screen that restores: restore() hands the
 * request to the callback.
 */
public class RestoreController {
    private final RestoreCallback callback;

    public RestoreController(RestoreCallback callback) {
        this.callback = callback;
    }

    public void restore() {
        callback.onRestore();
    }
}
