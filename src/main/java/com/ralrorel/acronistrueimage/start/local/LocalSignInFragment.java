/*
 * Manual sign-in to a computer's backup service. The login, user and password fields must all be
 * non-blank, checked in that order by FieldCheck.filled, before the activity is asked through
 * LocalStartListener to connect. The scan and how-to buttons hide the keyboard and hand over to
 * the activity, which shows the QR scanner or the setup steps.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartFragment;
import com.ralrorel.acronistrueimage.start.cloud.FieldCheck;
import com.ralrorel.acronistrueimage.start.listeners.LocalStartListener;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.utils.KeyboardUtils;

/**
 * Sign-in to a computer's backup service: its login (address) and the user's credentials on it,
 * typed in or read from the QR code the computer shows.
 */
public class LocalSignInFragment extends StartFragment<LocalStartListener>
{
    private EditText loginEdit;
    private EditText userEdit;
    private EditText passwordEdit;

    public static LocalSignInFragment newInstance()
    {
        return new LocalSignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_local_sign_in, container, false);
        loginEdit = (EditText) view.findViewById(R.id.login_edit);
        userEdit = (EditText) view.findViewById(R.id.user_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        view.findViewById(R.id.connect_button).setOnClickListener(this::onConnectClick);
        view.findViewById(R.id.scan_button).setOnClickListener(this::onScanClick);
        view.findViewById(R.id.how_to_button).setOnClickListener(this::onHowToClick);
        return view;
    }

    /**
     * A field holding only spaces counts as empty, since filled trims before testing.
     */
    void onConnectClick(View v)
    {
        // Nothing is sent until every field is filled; the first empty one shows why.
        if (!FieldCheck.filled(loginEdit) || !FieldCheck.filled(userEdit) || !FieldCheck.filled(passwordEdit))
            return;
        KeyboardUtils.hide(v);
        // Login and user are trimmed and the password is passed as typed; no discovery config is
        // given (null) and disableSsl is false, whereas a scanned code may carry a discovery
        // config.
        listener.connectBackend(loginEdit.getText().toString().trim(),
                new Credentials(userEdit.getText().toString().trim(), passwordEdit.getText().toString()),
                null, false);
    }

    void onScanClick(View v)
    {
        KeyboardUtils.hide(v);
        listener.scanWithCamera();
    }

    void onHowToClick(View v)
    {
        KeyboardUtils.hide(v);
        listener.showHowTo();
    }
}
