/*
 * Publishes one item per contact of the backup, each paired with the engine browser that
 * BrowseContact opens for the contact's id.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Lists the contacts of a device backup, each with the browser of its details.
 */
public class ContactsBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidDeviceBrowser, ContactItem> {

    public ContactsBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate, ContactItem.class);
    }

    @Override
    protected void browse(AndroidDeviceBrowser browser, List<ContactItem> result) throws Exception {
        JSONArray contacts = browser.GetContacts();
        // Cancellation is checked before each contact. A contact without an id makes getString
        // throw, and the list ends at that contact.
        for (int i = 0; i < contacts.length() && !isCancelled(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            found(result, new ContactItem(contact.optString("account"),
                    browser.BrowseContact(contact.getString("id"))));
        }
    }
}
