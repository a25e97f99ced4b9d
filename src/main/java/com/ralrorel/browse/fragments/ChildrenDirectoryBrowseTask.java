package com.ralrorel.browse.fragments;

import android.os.AsyncTask;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;

import java.util.List;

/**
 * Lists a folder of a computer archive into the given list and hands it to
 * DirectoryBrowseFragment; a folder that cannot be listed gives an empty list.
 */
class ChildrenDirectoryBrowseTask extends AsyncTask<AndroidDesktopArchiveBrowser, Void, List> {

    private final static String LOG_TAG = ChildrenDirectoryBrowseTask.class.getName();

    private final DirectoryBrowseFragment mFragment;
    private final List mList;

    ChildrenDirectoryBrowseTask(DirectoryBrowseFragment fragment, List list) {
        mFragment = fragment;
        mList = list;
    }

    /**
     * Runs the browse of the first browser on the thread pool.
     */
    public void Execute(AndroidDesktopArchiveBrowser... browsers) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, browsers);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List doInBackground(AndroidDesktopArchiveBrowser... params) {
        try {
            mList.addAll(params[0].getChildren());
        } catch (NativeBrowseException e) {
            LogUtils.e(LOG_TAG, String.format("Directory browse task failed: %s", e.getMessage()), e);
        }
        return mList;
    }

    @Override
    protected void onPostExecute(List list) {
        if (mFragment.isAdded()) {
            mFragment.finishBrowse(list);
        }
    }
}
