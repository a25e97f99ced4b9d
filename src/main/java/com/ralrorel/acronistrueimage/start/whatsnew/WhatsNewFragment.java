/*
 * What's-new screen: it sets the activity's toolbar title and offers two ways on, setting a
 * password through PasswordFragment or continuing to the main screen without one. A password
 * entered there comes back through PasswordListener.onPasswordEntered and is passed to the
 * activity as OnPasswordSetListener.
 */
package com.ralrorel.acronistrueimage.start.whatsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordFragment;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordListener;
import com.ralrorel.acronistrueimage.ui.password.OnPasswordSetListener;
import com.ralrorel.utils.AppStartUtils;

/**
 * The new features of this version, with the offer to protect the existing backup by a password.
 * The host must implement OnPasswordSetListener.
 */
public class WhatsNewFragment extends Fragment implements PasswordListener {

    public static WhatsNewFragment newInstance() {
        return new WhatsNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whats_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Engine) getActivity()).setToolbar(getActivity().getWindow().getDecorView(), getString(R.string.whats_new_title));
        view.findViewById(R.id.set_password_button).setOnClickListener(this::onSetPasswordClick);
        view.findViewById(R.id.continue_button).setOnClickListener(this::onContinueClick);
    }

    void onSetPasswordClick(View view) {
        // This fragment is passed as the PasswordListener that receives the entered password.
        PasswordFragment.showFor(this);
    }

    /**
     * Goes on to the main screen without a password.
     */
    void onContinueClick(View view) {
        AppStartUtils.startMainActivity(getActivity());
        // Finished so back from the main screen does not return here.
        getActivity().finish();
    }

    @Override
    public void onPasswordEntered(String pwd) {
        ((OnPasswordSetListener) getActivity()).onPasswordSet(pwd);
    }
}
