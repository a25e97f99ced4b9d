package com.ralrorel.acronistrueimage.settings;

/**
 * The screen that opened BackupSettingsFragment.
 */
public enum SettingsSource {
    /**
     * Opened from onboarding, before the first backup: the edits are kept in the fragment until
     * the host calls applySettings.
     */
    ONBORDING
}
