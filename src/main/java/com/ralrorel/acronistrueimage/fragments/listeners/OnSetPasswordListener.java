package com.ralrorel.acronistrueimage.fragments.listeners;

/**
 * The host of SettingsFragment sets the archive password chosen there.
 */
public interface OnSetPasswordListener {
    void onSetPassword(String password);
}
