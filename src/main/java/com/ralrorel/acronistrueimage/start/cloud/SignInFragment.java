/*
 * Cloud sign-in screen: it checks the email and password locally with FieldCheck and hands valid
 * credentials to the activity through CloudStartListener, which also switches to the reset and
 * sign-up screens. The email typed so far travels on to the reset screen, and the email given to
 * newInstance is shown only on a fresh start.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartFragment;
import com.ralrorel.acronistrueimage.start.listeners.CloudStartListener;
import com.ralrorel.engine.credentials.Credentials;

/**
 * Cloud sign-in form: email and password. Also leads to password reset and to sign-up.
 */
public class SignInFragment extends StartFragment<CloudStartListener>
{
    /**
     * Argument key for the email that newInstance stores and onCreateView reads back.
     */
    private static final String ARG_EMAIL = "email";

    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * @param email filled into the email field; may be empty
     */
    public static SignInFragment newInstance(String email)
    {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        emailEdit = (EditText) view.findViewById(R.id.email_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        // Only on a fresh start: after recreation the field keeps what the user typed instead of
        // being reset to the argument.
        if (savedInstanceState == null && getArguments() != null)
            emailEdit.setText(getArguments().getString(ARG_EMAIL));
        view.findViewById(R.id.sign_in_button).setOnClickListener(this::onSignInClick);
        view.findViewById(R.id.forgot_password_button).setOnClickListener(this::onForgotPasswordClick);
        view.findViewById(R.id.create_account_button).setOnClickListener(this::onCreateAccountClick);
        return view;
    }

    void onSignInClick(View v)
    {
        // The email is trimmed but the password is sent as typed, so leading or trailing spaces
        // stay part of it.
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Nothing is sent until both fields pass; the first wrong field shows why.
        if (!FieldCheck.email(emailEdit, email) || !FieldCheck.password(passwordEdit, password))
            return;
        listener.hideKeyboard();
        listener.signIn(new Credentials(email, password));
    }

    void onForgotPasswordClick(View v)
    {
        // Passes the current trimmed email, possibly empty, so the reset screen opens with it
        // filled in.
        listener.showResetPasswordFragment(emailEdit.getText().toString().trim());
    }

    void onCreateAccountClick(View v)
    {
        listener.showSignUpFragment();
    }
}
