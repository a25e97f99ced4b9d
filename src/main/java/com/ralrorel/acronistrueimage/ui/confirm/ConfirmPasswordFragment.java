/*
 * Password prompt confirming a destructive action, reusing the browse password layout with its own
 * title and a delete button. The button and the keyboard's Done action both run confirm, which
 * rejects an empty password itself and otherwise hands this fragment to OnConfirmListener; the
 * listener reads getPassword and, on a wrong password, calls showError.
 */
package com.ralrorel.acronistrueimage.ui.confirm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;

/**
 * Asks for a password to confirm an action (deleting an archive). The listener checks it and
 * shows the error through showError.
 */
public class ConfirmPasswordFragment extends Fragment {

    public interface OnConfirmListener {
        void onConfirm(ConfirmPasswordFragment dialog);
    }

    /**
     * Set by the caller; when null, a non-empty password has no effect beyond hiding the error.
     */
    private OnConfirmListener mListener;
    private EditText mPasswordEdit;
    private TextView mErrorText;

    public void setOnConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browse_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.passwordTitle)).setText(R.string.archives_confirm_title);
        mPasswordEdit = (EditText) view.findViewById(R.id.passwordEdit);
        mErrorText = (TextView) view.findViewById(R.id.passwordError);
        Button button = (Button) view.findViewById(R.id.passwordButton);
        button.setText(R.string.delete_button);
        button.setOnClickListener(v -> confirm());
        mPasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirm();
                // Returning true consumes Done; any other action goes on to the default handling.
                return true;
            }
            return false;
        });
    }

    private void confirm() {
        // Not trimmed: a password of only spaces passes this check and goes to the listener.
        if (getPassword().isEmpty()) {
            showError(R.string.archives_password_empty);
            return;
        }
        // Hidden before the listener runs, so an error it shows is the only one visible.
        mErrorText.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onConfirm(this);
        }
    }

    public String getPassword() {
        return mPasswordEdit.getText().toString();
    }

    public void showError(int message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
    }
}
