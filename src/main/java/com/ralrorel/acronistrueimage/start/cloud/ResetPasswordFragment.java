package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartFragment;
import com.ralrorel.acronistrueimage.start.listeners.CloudStartListener;

/**
 * Asks for a password reset of a cloud account and shows whether the account is known.
 */
public class ResetPasswordFragment extends StartFragment<CloudStartListener>
{
    private static final String ARG_EMAIL = "email";

    private EditText emailEdit;
    private TextView resultText;

    /**
     * @param email filled into the email field; may be empty
     */
    public static ResetPasswordFragment newInstance(String email)
    {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        emailEdit = (EditText) view.findViewById(R.id.email_edit);
        resultText = (TextView) view.findViewById(R.id.result_text);
        resultText.setVisibility(View.GONE);
        if (savedInstanceState == null && getArguments() != null)
            emailEdit.setText(getArguments().getString(ARG_EMAIL));
        view.findViewById(R.id.reset_password_button).setOnClickListener(this::onResetClick);
        return view;
    }

    void onResetClick(View v)
    {
        final String email = emailEdit.getText().toString().trim();
        if (!FieldCheck.email(emailEdit, email))
            return;
        resultText.setVisibility(View.GONE);
        listener.hideKeyboard();
        // The engine answers whether an account with this email exists.
        listener.resetPassword(email, result -> onResetAnswer(email, Boolean.TRUE.equals(result)));
    }

    /**
     * May come from the engine's thread, and after the user has left this screen.
     */
    void onResetAnswer(final String email, final boolean accountExists)
    {
        resultText.post(() -> showAnswer(email, accountExists));
    }

    private void showAnswer(String email, boolean accountExists)
    {
        if (!isAdded())
            return;
        resultText.setText(getString(accountExists
                ? R.string.accounts_reset_password_sent
                : R.string.accounts_reset_password_unknown_account, email));
        resultText.setVisibility(View.VISIBLE);
    }
}
