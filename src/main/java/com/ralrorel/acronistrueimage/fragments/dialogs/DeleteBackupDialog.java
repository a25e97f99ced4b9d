/*
 * Confirms and runs the deletion of this device's backup archive. show creates the page with its
 * host and an optional callback, then swaps it in. A tap on the button first checks that an
 * archive exists. It then asks the engine to delete the archive named by the device ID. The
 * engine's answer is posted to the main thread and ends in onDeleteResult or onDeleteFailed. These
 * update the text and button while the page is added, and tell the callback, if set, how it went.
 */
package com.ralrorel.acronistrueimage.fragments.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.DeleteBackupCallback;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.engine.Device;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

/**
 * Asks to confirm the deletion of this device's backup, in place of the fragment it is shown
 * over (on the back stack), and deletes it through the engine service.
 */
public class DeleteBackupDialog extends Fragment {
    private static final String LOG_TAG = DeleteBackupDialog.class.getName();

    private BackupHost backupHost;
    private DeleteBackupCallback callback;
    /**
     * Bound to the main looper, so the engine's listeners post their results to code that touches
     * views on the UI thread, whatever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView messageText;
    private Button deleteButton;

    /**
     * Replaces fragment in containerId by the confirmation page; back returns to fragment.
     */
    public static DeleteBackupDialog show(BackupHost backupHost, Fragment fragment, int containerId, DeleteBackupCallback callback) {
        // The host and callback go into plain fields, not arguments, so they belong to this
        // instance only; onCreate fills in the host when the system recreates the page.
        DeleteBackupDialog dialog = new DeleteBackupDialog();
        dialog.backupHost = backupHost;
        dialog.callback = callback;
        fragment.getFragmentManager().beginTransaction()
                .replace(containerId, dialog)
                .addToBackStack(null)
                .commit();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the host is the app's one; no one waits for the result.
        if (backupHost == null)
            backupHost = AppContextHolder.getComponent().getBackupHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.delete_backup_title);
        messageText = (TextView) view.findViewById(R.id.delete_backup_text);
        deleteButton = (Button) view.findViewById(R.id.delete_backup_button);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    void onDeleteClick(View view) {
        // With no archive there is nothing to delete: the button stays disabled on this page and
        // the callback is not called.
        if (!ServiceHelper.archiveExists(backupHost)) {
            messageText.setText(R.string.no_backup_to_delete);
            deleteButton.setEnabled(false);
            return;
        }
        // Disabled before the request so a second tap cannot start another deletion while one
        // runs; only a failure enables it again.
        deleteButton.setEnabled(false);
        messageText.setText(R.string.deleting_backup);
        try {
            // Both listeners only post to handler; the views are changed later, on the main
            // thread.
            backupHost.getEngine().deleteArchive(getThisDeviceArchivePath())
                    .setOnFailureListener(exception -> handler.post(() -> onDeleteFailed(exception)))
                    .setOnSuccessListener(deleted -> handler.post(() -> onDeleteResult(deleted)));
        } catch (EngineNullException e) {
            // With no engine the failure is reported at once, on the click's own thread, and the
            // exception is logged.
            onDeleteFailed(e);
        }
    }

    /**
     * This device's archive is named by the device's ID.
     */
    private static String getThisDeviceArchivePath() {
        return Device.getInstance().GetID();
    }

    private void onDeleteResult(Boolean deleted) {
        // A null answer counts as a failure, like false; the null check comes first so a null
        // Boolean is never unboxed.
        if (deleted != null && deleted) {
            // The answer can arrive after the user has left the page; then only the callback hears
            // of it.
            if (isAdded())
                messageText.setText(R.string.backup_deleted);
            if (callback != null)
                callback.onBackupDeleted();
        } else {
            onDeleteFailed(null);
        }
    }

    /**
     * exception is null when the engine answered false or null, so there is nothing to log.
     */
    private void onDeleteFailed(Exception exception) {
        if (exception != null)
            LogUtils.e(LOG_TAG, "deleteArchive", exception);
        if (isAdded()) {
            messageText.setText(R.string.backup_delete_failed);
            // Enabling the button again lets the user retry from the same page.
            deleteButton.setEnabled(true);
        }
        if (callback != null)
            callback.onDeleteFailed();
    }
}
