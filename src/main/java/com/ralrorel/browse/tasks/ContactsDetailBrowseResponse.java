package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.ContactDetailItem;

/**
 * Receives the details ContactsDetailBrowseAsyncTask read, on the UI thread.
 */
public interface ContactsDetailBrowseResponse {
    void finishBrowse(ContactDetailItem response);
}
