package com.ralrorel.acronistrueimage.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.ui.fragments.BaseListFragment;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.utils.ListViewUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mobile backups of the signed-in destination. A tap hands the archive to the host,
 * which must implement OnArchiveSelectedListener.
 */
public class ArchiveListFragment extends BaseListFragment implements EngineObserver {
    private static final String LOG_TAG = ArchiveListFragment.class.getName();

    private OnArchiveSelectedListener listener;
    private BackupHost backupHost;
    private AndroidCloudBrowser cloudBrowser;
    private AsyncTask<AndroidCloudBrowser, Void, List<ArchiveItem>> browseTask;
    private View progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnArchiveSelectedListener)) {
            throw new ClassCastException(context.toString() + " must implement OnArchiveSelectedListener");
        }
        listener = (OnArchiveSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_archive_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.progress);
        ListViewUtils.setDividerAndFooterView(getListView(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backupHost = AppContextHolder.getComponent().getBackupHost();
        // Until the engine service is bound the list waits for its first state report.
        backupHost.addObserver(this);
        if (backupHost.isBound()) {
            startBrowse();
        }
    }

    @Override
    public void onStateChanged(EngineState state) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (cloudBrowser == null && isAdded()) {
                    startBrowse();
                }
            });
        }
    }

    private void startBrowse() {
        if (cloudBrowser != null) {
            return;
        }
        try {
            cloudBrowser = backupHost.getEngine().browseCloud();
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "Engine is not bound", e);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        browseTask = new AsyncTask<AndroidCloudBrowser, Void, List<ArchiveItem>>() {
            @Override
            protected List<ArchiveItem> doInBackground(AndroidCloudBrowser... browsers) {
                try {
                    return browsers[0].getArchives();
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, String.format("Archive list failed: %s", e.getMessage()), e);
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<ArchiveItem> archives) {
                if (isAdded()) {
                    finishBrowse(archives);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cloudBrowser);
    }

    private void finishBrowse(List<ArchiveItem> archives) {
        progress.setVisibility(View.GONE);
        setListAdapter(new ArchiveAdapter(getActivity(), archives));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        listener.onArchiveSelected((ArchiveItem) l.getItemAtPosition(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backupHost != null) {
            backupHost.removeObserver(this);
        }
        if (browseTask != null) {
            browseTask.cancel(true);
        }
        if (cloudBrowser != null) {
            cloudBrowser.cancel();
        }
    }

    private static class ArchiveAdapter extends ArrayAdapter<ArchiveItem> {
        ArchiveAdapter(Context context, List<ArchiveItem> archives) {
            super(context, R.layout.item_archive, archives);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_archive, parent, false);
            ArchiveItem archive = getItem(position);
            ((TextView) view.findViewById(R.id.archive_name)).setText(archive.getName());
            ((TextView) view.findViewById(R.id.archive_last_backup)).setText(
                    UIHelper.lastBackupToString(getContext(), archive.getLastBackup()));
            return view;
        }
    }
}
