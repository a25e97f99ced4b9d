/*
 * Two-button choice screen: each button reports straight to the hosting activity, which is cast to
 * EncryptionChoiceListener on attach and forgotten on detach.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.abc.R;

/**
 * Asks whether the backup is to be protected by a password. The host must implement
 * EncryptionChoiceListener.
 */
public class EncryptionChoiceFragment extends Fragment {

    private EncryptionChoiceListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with ClassCastException, at
        // attach rather than at the first click.
        listener = (EncryptionChoiceListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encryption_choice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks only arrive while the view exists, which lies between attach and detach, so
        // listener is set whenever they run.
        view.findViewById(R.id.encrypt_button).setOnClickListener(v -> listener.onEncryptedSelected());
        view.findViewById(R.id.no_encrypt_button).setOnClickListener(v -> listener.onUnencryptedSelected());
    }
}
