/*
 * Cloud account creation screen: FieldCheck checks the email and then the password, and only when
 * both pass are they sent to the activity as Credentials through CloudStartListener.signUp. It
 * takes no arguments, so the form always starts empty.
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
 * Cloud account creation form: email and password. Also leads to sign-in for an existing account.
 */
public class SignUpFragment extends StartFragment<CloudStartListener>
{
    private EditText emailEdit;
    private EditText passwordEdit;

    public static SignUpFragment newInstance()
    {
        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        emailEdit = (EditText) view.findViewById(R.id.email_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        view.findViewById(R.id.create_account_button).setOnClickListener(this::onCreateAccountClick);
        view.findViewById(R.id.sign_in_button).setOnClickListener(this::onSignInClick);
        return view;
    }

    void onCreateAccountClick(View v)
    {
        String email = emailEdit.getText().toString().trim();
        // Not trimmed, unlike the email: leading or trailing spaces stay part of the password.
        String password = passwordEdit.getText().toString();
        // Nothing is sent until both fields pass; the first wrong field shows why.
        if (!FieldCheck.email(emailEdit, email) || !FieldCheck.password(passwordEdit, password))
            return;
        // Reached only after both checks pass; on a failure FieldCheck has already shown the error
        // on the wrong field and focused it.
        listener.hideKeyboard();
        listener.signUp(new Credentials(email, password));
    }

    void onSignInClick(View v)
    {
        // The trimmed email, possibly empty, is handed over for the sign-in form, so switching
        // forms does not lose what was typed.
        listener.showSignInFragment(emailEdit.getText().toString().trim());
    }
}
