package com.ralrorel.acronistrueimage.ui.password;

/**
 * The host of WhatsNewFragment sets the archive password chosen there.
 */
public interface OnPasswordSetListener {
    void onPasswordSet(String password);
}
