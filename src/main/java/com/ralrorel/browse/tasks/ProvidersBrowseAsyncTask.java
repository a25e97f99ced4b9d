package com.ralrorel.browse.tasks;

import android.os.AsyncTask;

import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the data categories of a device backup, each marked with what this device can do with
 * it: kinds this app does not handle are UNSUPPORTED, kinds the engine cannot write back here are
 * UNSUPPORTED_TO_RESTORE, the rest SUPPORTED.
 */
public class ProvidersBrowseAsyncTask extends AsyncTask<AndroidDeviceBrowser, SelectProviderItem, List<SelectProviderItem>> {

    private final static String LOG_TAG = ProvidersBrowseAsyncTask.class.getName();

    private final BaseBrowseAsyncResponse delegate;

    public ProvidersBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        this.delegate = delegate;
    }

    /**
     * Runs the browse of the first browser on the thread pool.
     */
    public void Execute(AndroidDeviceBrowser... browsers) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, browsers);
    }

    @Override
    protected List<SelectProviderItem> doInBackground(AndroidDeviceBrowser... params) {
        List<SelectProviderItem> result = new ArrayList<>();
        AndroidDeviceBrowser browser = params[0];
        try {
            Set<ProviderItem> resources = browser.GetPossibleResources();
            Set<ProviderItem> supported = ProviderItem.GetSupportedItems();
            // In the enum's order, so the list reads the same for every backup.
            for (ProviderItem kind : ProviderItem.values()) {
                if (isCancelled()) {
                    break;
                }
                if (!resources.contains(kind)) {
                    continue;
                }
                SelectProviderItem.Types type;
                if (!supported.contains(kind)) {
                    type = SelectProviderItem.Types.UNSUPPORTED;
                } else if (!browser.IsRestoreSupported(kind)) {
                    type = SelectProviderItem.Types.UNSUPPORTED_TO_RESTORE;
                } else {
                    type = SelectProviderItem.Types.SUPPORTED;
                }
                SelectProviderItem item = new SelectProviderItem(kind, type, browser.GetItemsCount(kind));
                result.add(item);
                publishProgress(item);
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, String.format("Providers browse task failed: %s", e.getMessage()), e);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(SelectProviderItem... values) {
        for (SelectProviderItem item : values) {
            delegate.onProgress(item);
        }
    }

    @Override
    protected void onPostExecute(List<SelectProviderItem> items) {
        delegate.finishBrowse(items, SelectProviderItem.class);
    }
}
