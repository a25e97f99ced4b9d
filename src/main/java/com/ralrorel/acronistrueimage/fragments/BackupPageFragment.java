package com.ralrorel.acronistrueimage.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver.SessionState;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

/**
 * The backup page of the main screen (menu position 0): when the last backup finished, the
 * progress of the running one, and "back up now".
 */
public class BackupPageFragment extends Fragment implements EngineObserver, SessionObserver {
    private static final String LOG_TAG = BackupPageFragment.class.getName();

    private TextView lastBackupText;
    private TextView stateText;
    private ProgressBar progressBar;
    private Button backupNowButton;

    public static BackupPageFragment newInstance() {
        return new BackupPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lastBackupText = (TextView) view.findViewById(R.id.last_backup_text);
        stateText = (TextView) view.findViewById(R.id.backup_state_text);
        progressBar = (ProgressBar) view.findViewById(R.id.backup_progress);
        progressBar.setMax(AppHelper.MAX_PROGRESS);
        backupNowButton = (Button) view.findViewById(R.id.backup_now_button);
        backupNowButton.setOnClickListener(this::onBackupNowClick);
        view.findViewById(R.id.backup_settings_button).setOnClickListener(
                v -> AppHelper.startBackupSettingsActivity(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();
        BackupHost backupHost = getBackupHost();
        backupHost.addObserver((EngineObserver) this);
        backupHost.addObserver((SessionObserver) this);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        BackupHost backupHost = getBackupHost();
        backupHost.removeObserver((EngineObserver) this);
        backupHost.removeObserver((SessionObserver) this);
    }

    private static BackupHost getBackupHost() {
        return AppContextHolder.getComponent().getBackupHost();
    }

    void onBackupNowClick(View view) {
        try {
            getBackupHost().getEngine().startBackup();
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "startBackup", e);
        }
        refresh();
    }

    /**
     * Reads the last backup time and the engine state again; while the service is not bound the
     * page says it is connecting.
     */
    private void refresh() {
        if (getView() == null)
            return;
        EngineService service;
        try {
            service = getBackupHost().getEngine();
        } catch (EngineNullException e) {
            lastBackupText.setText(null);
            stateText.setText(R.string.connecting);
            progressBar.setVisibility(View.GONE);
            backupNowButton.setEnabled(false);
            return;
        }
        lastBackupText.setText(getString(R.string.last_backup, UIHelper.lastBackupToString(getContext(), service.getLastBackupTime())));
        boolean backingUp = service.getEngineState().Current == EngineState.Value.BackingUp;
        backupNowButton.setEnabled(!backingUp);
        progressBar.setVisibility(backingUp ? View.VISIBLE : View.GONE);
        if (backingUp) {
            showProgress(service.getProgress());
        } else {
            stateText.setText(R.string.backup_idle);
        }
    }

    private void showProgress(SessionProgress progress) {
        if (progress == null || progress.getItemsTotal() <= 0L) {
            progressBar.setIndeterminate(true);
            stateText.setText(R.string.backup_running);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress.getValueAsInt(AppHelper.MAX_PROGRESS));
            stateText.setText(getString(R.string.backup_progress_items, progress.getItemsProgress(), progress.getItemsTotal()));
        }
    }

    /**
     * Engine reports may come from another thread; the page is redrawn on the main thread.
     */
    private void post(Runnable action) {
        View view = getView();
        if (view != null)
            view.post(() -> {
                if (getView() != null)
                    action.run();
            });
    }

    @Override
    public void onStateChanged(EngineState state) {
        post(this::refresh);
    }

    @Override
    public void onStateChanged(SessionState state) {
        post(this::refresh);
    }

    @Override
    public void onProgress(SessionProgress progress) {
        // a restore's progress is not the backup's
        post(this::refresh);
    }
}
