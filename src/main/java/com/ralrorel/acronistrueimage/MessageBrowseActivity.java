/*
 * Lists backed-up message threads and restores the ones the user selects. After base setup it sets
 * the title, attaches a RestoreController with itself as callback, adds the thread list fragment
 * and makes that fragment the restore selection; onRestore restores in the MESSAGE_THREADS
 * category.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.MessageThreadListFragment;
import com.ralrorel.restore.RestoreCallback;
import com.ralrorel.restore.RestoreController;

public class MessageBrowseActivity extends BrowseActivity implements RestoreCallback {

    private MessageThreadListFragment threadListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class leaves deviceBrowser null, setup stops with no fragment and no
        // restore controller.
        if (deviceBrowser == null)
            return;

        this.setBrowseTitle(getResources().getString(R.string.messages));

        setRestoreController(new RestoreController(this));

        addThreadListFragment();

        setRestoreSelectable((RestoreSelectable) threadListFragment);
    }

    private void addThreadListFragment() {
        this.threadListFragment = new MessageThreadListFragment();
        addFragment(this.threadListFragment);
    }

    @Override
    public void onRestore() {
        restore(BrowseCategory.MESSAGE_THREADS);
    }
}
