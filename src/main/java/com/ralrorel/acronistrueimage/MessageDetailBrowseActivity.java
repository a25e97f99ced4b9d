/*
 * Shows the messages of one thread and restores the ones the user selects. onCreate requires a
 * thread browser, a title and a source id in the intent. It then attaches a RestoreController with
 * itself as callback and adds a detail fragment, which also serves as the restore selection.
 * onRestore restores in the MESSAGES category.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.MessageDetailFragment;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;
import com.ralrorel.restore.RestoreCallback;
import com.ralrorel.restore.RestoreController;

public class MessageDetailBrowseActivity extends BrowseActivity implements RestoreCallback {

    private AndroidMessageThreadBrowser messageThreadBrowser = null;
    private MessageDetailFragment detailFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (deviceBrowser == null)
            return;

        Intent intent = getIntent();
        // If any of the three extras is absent, creation fails with IllegalArgumentException
        // before anything is shown.
        if (!intent.hasExtra("message_detail") || !intent.hasExtra("message_detail_title") || !intent.hasExtra("source_id")) {
            throw new IllegalArgumentException("Extra message_detail and message_detail_title and source_idmust be set!");
        }
        this.messageThreadBrowser = (AndroidMessageThreadBrowser) intent.getSerializableExtra("message_detail");
        this.setBrowseTitle(intent.getStringExtra("message_detail_title"));

        setRestoreController(new RestoreController(this));

        addDetailFragment();

        // Must follow addDetailFragment, which assigns detailFragment; before that call the field
        // is still null.
        setRestoreSelectable(detailFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Up closes this screen directly and reports the item handled; other items go to the
            // base class.
            case android.R.id.home:
                handled = true;
                this.finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void addDetailFragment() {
        // Passes the thread browser from the intent together with restoreSupported, which comes
        // from the base class.
        this.detailFragment = MessageDetailFragment.newInstance(this.messageThreadBrowser, restoreSupported);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, this.detailFragment).commit();
    }

    @Override
    public void onRestore() {
        restore(BrowseCategory.MESSAGES);
    }
}
