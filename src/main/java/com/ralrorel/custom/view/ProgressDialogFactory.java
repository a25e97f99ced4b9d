package com.ralrorel.custom.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Makes the app's waiting dialog: a spinner with a message that the user cannot dismiss.
 */
public class ProgressDialogFactory {
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
