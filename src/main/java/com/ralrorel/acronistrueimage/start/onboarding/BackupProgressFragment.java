/*
 * Starts the first backup once and shows its progress. On the first onStart it registers with the
 * shared BackupHost as a SessionObserver and asks the activity's engine service to start the
 * backup. The started flag, kept in the saved state, stops a recreated screen from starting it
 * again. Reports are moved to the main thread by runOnView and drawn only while the view exists;
 * the observer is removed in onStop and added again in the next onStart.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeSessionObserver.SessionState;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

/**
 * Starts the first backup through the engine service and shows its progress until the host moves
 * on.
 */
public class BackupProgressFragment extends Fragment implements SessionObserver {
    private static final String LOG_TAG = BackupProgressFragment.class.getName();
    private static final String STATE_STARTED = "backup_started";

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * True once a start was asked for, even if it failed; restored in onCreate from STATE_STARTED.
     */
    private boolean started;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        started = savedInstanceState != null && savedInstanceState.getBoolean(STATE_STARTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.backup_progress);
        progressBar.setMax(AppHelper.MAX_PROGRESS);
        // Indeterminate until a progress report with a non-zero value arrives.
        progressBar.setIndeterminate(true);
        progressText = (TextView) view.findViewById(R.id.backup_progress_text);
        progressText.setText(R.string.backup_starting);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the backup is started, so its first reports are seen.
        getBackupHost().addObserver(this);
        // The flag is set before the call, so a start that throws EngineNullException is not tried
        // again on a later onStart; the failure is only shown.
        if (!started) {
            started = true;
            try {
                ((Engine) getActivity()).getEngineService().startBackup();
            } catch (EngineNullException e) {
                LogUtils.e(LOG_TAG, "startBackup", e);
                progressText.setText(R.string.backup_start_failed);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with addObserver in onStart, so the host holds no reference to a stopped
        // fragment.
        getBackupHost().removeObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STARTED, started);
    }

    private static BackupHost getBackupHost() {
        return AppContextHolder.getComponent().getBackupHost();
    }

    @Override
    public void onStateChanged(SessionState state) {
        runOnView(() -> {
            // Only error and cancel change the text; other states leave what the progress reports
            // wrote.
            if (state.Current == SessionState.Value.Error || state.Current == SessionState.Value.Canceled)
                progressText.setText(R.string.backup_start_failed);
        });
    }

    @Override
    public void onProgress(SessionProgress progress) {
        runOnView(() -> {
            // Scaled to the bar's max, AppHelper.MAX_PROGRESS; a value of 0 keeps the bar
            // indeterminate, so a backup that has not yet moved shows motion rather than an empty
            // bar.
            int value = progress.getValueAsInt(AppHelper.MAX_PROGRESS);
            progressBar.setIndeterminate(value == 0);
            progressBar.setProgress(value);
            // The item counter appears only once a total is known; with a total of 0 the previous
            // text stays.
            if (progress.getItemsTotal() > 0L)
                progressText.setText(getString(R.string.backup_progress_items, progress.getItemsProgress(), progress.getItemsTotal()));
        });
    }

    /**
     * Engine reports may come from another thread; the views are touched on the main thread, and
     * only while they exist.
     */
    private void runOnView(Runnable action) {
        View view = getView();
        if (view != null)
            view.post(() -> {
                // Checked again inside the posted action, since the view may be destroyed between
                // posting and running.
                if (getView() != null)
                    action.run();
            });
    }
}
