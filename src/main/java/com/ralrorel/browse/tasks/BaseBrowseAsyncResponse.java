package com.ralrorel.browse.tasks;

import java.util.List;

/**
 * Receives the results of a browse task on the UI thread: each item as it is found, then the
 * whole list with the class of its items.
 */
public interface BaseBrowseAsyncResponse<T> {

    void onProgress(T item);

    void finishBrowse(List list, Class clz);
}
