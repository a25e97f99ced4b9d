package com.ralrorel.browse.tasks;

import android.os.AsyncTask;

import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tasks that list the items of a backup off the UI thread: each item found goes to
 * the delegate's onProgress, the whole list to its finishBrowse, both on the UI thread. A failed
 * browse is logged and ends the list where it failed.
 */
public abstract class BaseBrowseAsyncTask<P, T> extends AsyncTask<P, T, List<T>> {

    private final BaseBrowseAsyncResponse delegate;
    private final Class<T> itemClass;

    protected BaseBrowseAsyncTask(BaseBrowseAsyncResponse delegate, Class<T> itemClass) {
        this.delegate = delegate;
        this.itemClass = itemClass;
    }

    /**
     * Runs the browse of the first source on the thread pool.
     */
    @SafeVarargs
    public final void Execute(P... sources) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sources);
    }

    /**
     * Adds the items of source to result, calling found for each.
     */
    protected abstract void browse(P source, List<T> result) throws Exception;

    @SuppressWarnings("unchecked")
    protected final void found(List<T> result, T item) {
        result.add(item);
        publishProgress(item);
    }

    @Override
    protected final List<T> doInBackground(P... params) {
        List<T> result = new ArrayList<>();
        try {
            browse(params[0], result);
        } catch (Exception e) {
            LogUtils.e(getClass().getName(), String.format("Browse task failed: %s", e.getMessage()), e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(T... values) {
        for (T item : values) {
            delegate.onProgress(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(List<T> items) {
        delegate.finishBrowse(items, itemClass);
    }
}
