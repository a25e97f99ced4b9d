package com.ralrorel.acronistrueimage.fragments;

/**
 * What SettingsFragment is shown for.
 */
public enum SettingsMode {
    /**
     * The settings of the current backup, opened from the main screen.
     */
    SETTINGS
}
