/*
 * Prompt that unlocks an encrypted archive: the caller sets the archive with setArchive and the
 * listener with setOnPasswordAcceptedListener, then shows the fragment. The button or the
 * keyboard's Done runs checkPassword, which rejects an empty password at once and otherwise checks
 * it through the archive on a background thread. While the check runs the button is disabled; the
 * result comes back on the main thread, enables it again and either calls the listener or shows
 * the wrong-password error.
 */
package com.ralrorel.acronistrueimage.ui.password;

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
import com.ralrorel.browse.items.IAmItem;

/**
 * Asks for the password of an encrypted archive of the backups list and checks it through the
 * engine. A wrong one is shown under the field; the right one calls the accepted-listener.
 */
public class PasswordFragment extends Fragment {

    public interface OnPasswordAcceptedListener {
        void onPasswordAccepted();
    }

    /**
     * Must be set before the view is created, since onViewCreated reads its name for the title.
     */
    private IAmItem mArchive;
    private OnPasswordAcceptedListener mListener;
    private EditText mPasswordEdit;
    private TextView mErrorText;
    private Button mOkButton;

    public void setArchive(IAmItem archive) {
        mArchive = archive;
    }

    public void setOnPasswordAcceptedListener(OnPasswordAcceptedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browse_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.passwordTitle)).setText(
                getString(R.string.archives_password_title, mArchive.getName()));
        mPasswordEdit = (EditText) view.findViewById(R.id.passwordEdit);
        mErrorText = (TextView) view.findViewById(R.id.passwordError);
        mOkButton = (Button) view.findViewById(R.id.passwordButton);
        mOkButton.setText(R.string.archives_password_open);
        mOkButton.setOnClickListener(v -> checkPassword());
        mPasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPassword();
                return true;
            }
            return false;
        });
    }

    private void checkPassword() {
        String password = mPasswordEdit.getText().toString();
        if (password.isEmpty()) {
            showError(R.string.archives_password_empty);
            return;
        }
        mErrorText.setVisibility(View.GONE);
        // Disabled until the result arrives, so the button cannot start a second check meanwhile.
        mOkButton.setEnabled(false);
        // THREAD_POOL_EXECUTOR lets the check run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Runs off the main thread; the password arrives as params[0] from
                // executeOnExecutor.
                return mArchive.checkPassword(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean accepted) {
                // The fragment may have been removed while the check ran; then nothing is touched.
                if (!isAdded()) {
                    return;
                }
                mOkButton.setEnabled(true);
                if (accepted) {
                    if (mListener != null) {
                        mListener.onPasswordAccepted();
                    }
                } else {
                    showError(R.string.password_not_valid);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, password);
    }

    private void showError(int message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
    }
}
