/*
 * Collects a new archive password, typed twice, and hands it on. newInstance records whether the
 * archive already exists, and that flag picks the description and the button text. showFor opens
 * the existing-archive variant over a target fragment. On OK, the entry must be at least
 * UIHelper.MIN_PASSWORD_LENGTH long and must equal the confirmation before getListener passes it
 * on.
 */
package com.ralrorel.acronistrueimage.settings.encryption;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.utils.UIHelper;

/**
 * Asks for the archive password twice. The password goes to the target fragment when that is a
 * PasswordListener, otherwise to the host activity.
 */
public class PasswordFragment extends Fragment {
    private static final String ARG_EXISTING_ARCHIVE = "existing_archive";

    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView errorText;

    /**
     * @param existingArchive true when the password is for a backup that exists already, false
     *                        when it protects the backup about to start
     */
    public static PasswordFragment newInstance(boolean existingArchive) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the flag survives the system recreating the fragment.
        args.putBoolean(ARG_EXISTING_ARCHIVE, existingArchive);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the page for the archive that exists, in place of the target fragment and on the back
     * stack; the password goes back to the target.
     */
    public static void showFor(Fragment target) {
        PasswordFragment passwordFragment = newInstance(true);
        // Setting the target lets getListener send the password back to target instead of the
        // activity.
        passwordFragment.setTargetFragment(target, 0);
        // Replaces target in its own container, found by target.getId(), with slide animations for
        // entering and leaving and their reverse when back is pressed.
        target.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(target.getId(), passwordFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean existingArchive = getArguments().getBoolean(ARG_EXISTING_ARCHIVE);
        getActivity().setTitle(R.string.set_password_title);

        passwordEdit = (EditText) view.findViewById(R.id.password);
        confirmEdit = (EditText) view.findViewById(R.id.password_confirm);
        errorText = (TextView) view.findViewById(R.id.password_error);
        // The error line starts hidden and appears only after a refused OK.
        errorText.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.password_description)).setText(existingArchive
                ? R.string.password_description_existing : R.string.password_description_new);
        Button okButton = (Button) view.findViewById(R.id.password_ok_button);
        okButton.setText(existingArchive ? R.string.set_password_button : R.string.encrypt_and_backup_button);
        okButton.setOnClickListener(this::onOkClick);
    }

    void onOkClick(View view) {
        String password = passwordEdit.getText().toString();
        // Too short counts as empty: an entry one character shorter than
        // UIHelper.MIN_PASSWORD_LENGTH gets the same password_empty message as a blank field.
        if (TextUtils.isEmpty(password) || password.length() < UIHelper.MIN_PASSWORD_LENGTH) {
            showError(R.string.password_empty);
        } else if (!password.equals(confirmEdit.getText().toString())) {
            showError(R.string.passwords_do_not_match);
        } else {
            // A previous error is cleared before the listener runs.
            errorText.setVisibility(View.GONE);
            getListener().onPasswordEntered(password);
        }
    }

    private void showError(int messageId) {
        errorText.setText(messageId);
        errorText.setVisibility(View.VISIBLE);
    }

    private PasswordListener getListener() {
        // When there is no target that listens, the host activity must implement PasswordListener,
        // because the cast below is unchecked.
        if (getTargetFragment() instanceof PasswordListener)
            return (PasswordListener) getTargetFragment();
        return (PasswordListener) getActivity();
    }
}
