package com.ralrorel.browse.tasks;

import android.os.AsyncTask;

import com.ralrorel.adapters.items.BrowseContainer;
import com.ralrorel.adapters.items.GroupType;
import com.ralrorel.adapters.items.MobileArchiveItem;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mobile backups of the destination: each other device's backup is handed over as it is
 * found (MOBILE), and the list of this device's backup (THIS) comes last.
 */
public class ArchiveBrowseAsyncTask extends AsyncTask<AndroidCloudBrowser, BrowseContainer, List<BrowseContainer>> {

    private final static String LOG_TAG = ArchiveBrowseAsyncTask.class.getName();

    private final BaseBrowseAsyncResponse<BrowseContainer> delegate;
    private final BackupHost backupHost;

    public ArchiveBrowseAsyncTask(BaseBrowseAsyncResponse<BrowseContainer> delegate, BackupHost backupHost) {
        this.delegate = delegate;
        this.backupHost = backupHost;
    }

    /**
     * Runs the browse of the first browser on the thread pool.
     */
    public void Execute(AndroidCloudBrowser... browsers) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, browsers);
    }

    @Override
    protected List<BrowseContainer> doInBackground(AndroidCloudBrowser... params) {
        List<BrowseContainer> result = new ArrayList<>();
        AndroidCloudBrowser browser = params[0];
        try {
            // Only when the engine has this device's archive is one of them this device's.
            String deviceId = ServiceHelper.archiveExists(backupHost) ? Device.getInstance().GetID() : null;
            for (ArchiveItem archive : browser.getArchives()) {
                if (isCancelled()) {
                    break;
                }
                MobileArchiveItem item = new MobileArchiveItem(browser, archive);
                if (archive.getDeviceId().equals(deviceId)) {
                    result.add(new BrowseContainer(GroupType.THIS, item));
                } else {
                    publishProgress(new BrowseContainer(GroupType.MOBILE, item));
                }
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, String.format("Archive browse task failed: %s", e.getMessage()), e);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(BrowseContainer... values) {
        for (BrowseContainer container : values) {
            delegate.onProgress(container);
        }
    }

    @Override
    protected void onPostExecute(List<BrowseContainer> items) {
        delegate.finishBrowse(items, MobileArchiveItem.class);
    }
}
