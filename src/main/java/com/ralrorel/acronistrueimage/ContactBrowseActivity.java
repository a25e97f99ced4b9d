/*
 * Lists the contacts of the browsed device in a ContactListFragment, registers it as the selection
 * source for restore, and restores the contacts category when asked.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.ContactListFragment;
import com.ralrorel.restore.Restorable;
import com.ralrorel.restore.RestoreHandler;

public class ContactBrowseActivity extends BrowseActivity implements Restorable {

    private ContactListFragment contactFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up when the base class left deviceBrowser null.
        if (deviceBrowser != null) {
            super.setBrowseTitle(getResources().getString(R.string.contacts));
            super.setRestoreController(new RestoreHandler(this));
            // The fragment is created and added before setRestoreSelectable, which receives it
            // cast to BrowseListener; reversing these calls would pass null.
            addContactFragment();
            super.setRestoreSelectable((BrowseListener) contactFragment);
        }
    }

    @Override
    public void restore() {
        restore(BrowseCategory.CONTACTS);
    }

    private void addContactFragment() {
        contactFragment = new ContactListFragment();
        super.addFragment(contactFragment);
    }
}
