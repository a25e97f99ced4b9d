/*
 * Hosts the cloud account pages, starting with CloudStartFragment, and carries out their sign-in,
 * sign-up and password-reset requests on the engine taken from engineManager. Every fragment
 * switch and every back press first hides the soft keyboard. When getEngine throws
 * EngineNullException, the request is dropped and only a stack trace is printed, so the calling
 * fragment gets no error.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartBaseActivity;
import com.ralrorel.acronistrueimage.start.listeners.CloudStartListener;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.KeyboardUtils;

import java.util.Locale;

/**
 * Hosts the cloud sign in, sign up and password reset screens.
 */
public class StartCloudActivity extends StartBaseActivity implements CloudStartListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the previous page, and replacing it would throw that page away.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new CloudStartFragment()).commit();
    }

    @Override
    public void onBackPressed()
    {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void showFragment(Fragment fragment, String tag)
    {
        hideKeyboard();
        // The keyboard is hidden before every switch, including the ones made by the show methods
        // below.
        super.showFragment(fragment, tag);
    }

    @Override
    public void showSignInFragment(String email)
    {
        // Sign-in and sign-up use the same tag, "signInUp".
        showFragment(SignInFragment.newInstance(email), "signInUp");
    }

    @Override
    public void signIn(Credentials credentials)
    {
        try {
            engineManager.getEngine().signIn(credentials);
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSignUpFragment()
    {
        showFragment(SignUpFragment.newInstance(), "signInUp");
    }

    @Override
    public void signUp(Credentials credentials)
    {
        try {
            String language = AppHelper.getValidLanguage(Locale.getDefault());
            // Sign-up sends the default locale's language, after AppHelper validates it, together
            // with an empty second option.
            AccountOptions accountOptions = new AccountOptions(language, "");
            engineManager.getEngine().signUp(credentials, accountOptions);
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showResetPasswordFragment(String email)
    {
        showFragment(ResetPasswordFragment.newInstance(email), "resetPassword");
    }

    @Override
    public void resetPassword(String email, NativeEngine.FutureCallback completionCallback)
    {
        try {
            // The completion callback goes to the engine unchanged. If getEngine throws, the
            // callback is never invoked.
            engineManager.getEngine().resetPassword(email, completionCallback);
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideKeyboard()
    {
        // Uses whichever view currently has focus, which may differ from the fragment that asked.
        KeyboardUtils.hide(getCurrentFocus());
    }
}
