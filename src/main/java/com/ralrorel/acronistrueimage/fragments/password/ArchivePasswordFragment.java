/*
 * Prompts for an encrypted archive's password and checks it off the main thread. The opener must
 * call setArchive before the view is created, because onViewCreated puts the archive's name in the
 * title. The OK button and the keyboard's Done action both lead to checkPassword. That method
 * rejects an empty entry at once and otherwise runs the check in an AsyncTask, whose result
 * re-enables OK and then either notifies the listener or shows an error.
 */
package com.ralrorel.acronistrueimage.fragments.password;

import android.os.AsyncTask;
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
import com.ralrorel.browse.items.ArchiveItem;

/**
 * Asks for the password of an encrypted archive and checks it through the engine. A wrong one is
 * shown under the field; the right one calls the accepted-listener.
 */
public class ArchivePasswordFragment extends Fragment {

    public interface OnPasswordAcceptedListener {
        void onPasswordAccepted();
    }

    /**
     * Held only in this field and not in the arguments, so each new instance needs setArchive
     * before its view is built.
     */
    private ArchiveItem archive;
    private OnPasswordAcceptedListener onPasswordAcceptedListener;

    private EditText passwordEdit;
    private TextView errorText;
    private Button okButton;

    public void setArchive(ArchiveItem archive) {
        this.archive = archive;
    }

    public void setOnPasswordAcceptedListener(OnPasswordAcceptedListener listener) {
        this.onPasswordAcceptedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_archive_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.archive_password_title)).setText(
                getString(R.string.archive_password_title, archive.getName()));
        passwordEdit = (EditText) view.findViewById(R.id.archive_password);
        errorText = (TextView) view.findViewById(R.id.archive_password_error);
        okButton = (Button) view.findViewById(R.id.archive_password_ok);

        okButton.setOnClickListener(v -> checkPassword());
        // Only IME_ACTION_DONE is consumed; returning false for other actions leaves them to the
        // default handling.
        passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPassword();
                return true;
            }
            return false;
        });
    }

    private void checkPassword() {
        String password = passwordEdit.getText().toString();
        // An empty field is refused here and never reaches the archive check.
        if (password.isEmpty()) {
            showError(R.string.archive_password_empty);
            return;
        }
        // The old error is hidden and OK is disabled while the check runs, so another tap cannot
        // start a second check until the result arrives.
        errorText.setVisibility(View.GONE);
        okButton.setEnabled(false);
        // archive.checkPassword runs on AsyncTask's thread pool rather than the main thread;
        // onPostExecute then runs back on the main thread.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return archive.checkPassword(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean accepted) {
                // The user may leave the page while the check runs; then no view is updated and
                // the listener is not called.
                if (!isAdded()) {
                    return;
                }
                okButton.setEnabled(true);
                if (accepted) {
                    // With no listener set, a right password only re-enables the button.
                    if (onPasswordAcceptedListener != null) {
                        onPasswordAcceptedListener.onPasswordAccepted();
                    }
                } else {
                    showError(R.string.archive_password_wrong);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, password);
    }

    private void showError(int message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
