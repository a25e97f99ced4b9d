package com.ralrorel.acronistrueimage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ralrorel.abc.R;

/**
 * Tells that messages cannot be restored to a device without telephony.
 */
public class MessageUnsupportedDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.messages_unsupported_title)
                .setMessage(R.string.messages_unsupported_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
