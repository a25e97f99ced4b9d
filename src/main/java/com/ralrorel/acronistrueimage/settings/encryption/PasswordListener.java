package com.ralrorel.acronistrueimage.settings.encryption;

/**
 * Told of the password entered (and confirmed) in PasswordFragment.
 */
public interface PasswordListener {
    void onPasswordEntered(String pwd);
}
