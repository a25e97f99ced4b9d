package com.ralrorel.acronistrueimage.start.listeners;

import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.credentials.Credentials;

/**
 * What the cloud sign-in, sign-up and reset fragments ask of their activity.
 */
public interface CloudStartListener
{
    void showSignInFragment(String email);

    void signIn(Credentials credentials);

    void showSignUpFragment();

    void signUp(Credentials credentials);

    void showResetPasswordFragment(String email);

    void resetPassword(String email, NativeEngine.FutureCallback completionCallback);

    void hideKeyboard();
}
