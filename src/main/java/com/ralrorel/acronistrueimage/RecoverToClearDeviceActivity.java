/*
 * Lets the user pick a backup archive and then browse its data to restore onto this device. The
 * archive list fragment reports the choice through onArchiveSelected. A password-protected archive
 * first shows a password fragment on the back stack. Once the password is accepted, the archive's
 * device browser is refreshed and passed to DataToRecoverActivity. The Up button walks that back
 * stack before closing the screen.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.fragments.ArchiveListFragment;
import com.ralrorel.acronistrueimage.fragments.OnArchiveSelectedListener;
import com.ralrorel.acronistrueimage.fragments.password.ArchivePasswordFragment;
import com.ralrorel.browse.items.ArchiveItem;

import java.io.Serializable;

public class RecoverToClearDeviceActivity extends Engine implements OnArchiveSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_to_clear_device);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.recover_device);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ArchiveListFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                // Go back to the previous fragment if there is one
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack();
                else
                    finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onArchiveSelected(final ArchiveItem archive) {
        boolean needInputPassword = archive.isPasswordRequired(true);
        if (needInputPassword) {
            final ArchivePasswordFragment fragment = new ArchivePasswordFragment();
            fragment.setArchive(archive);
            // The lambda captures this fragment and archive, so onPasswordAccepted removes exactly
            // this fragment and opens the archive that was picked.
            fragment.setOnPasswordAcceptedListener(() -> onPasswordAccepted(fragment, archive));
            // The fragment is added over the list and put on the back stack, so Up or Back pops it
            // and returns to the list. The four animations are enter, exit, and their reverses
            // when the stack is popped.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.content_frame, fragment).addToBackStack(null).commit();
        } else {
            openDataToRecover(archive);
        }
    }

    /**
     * Pops the back stack entry that added the password fragment and also commits its removal;
     * commitAllowingStateLoss keeps that commit from throwing if the activity state is already
     * saved. The refresh comes after acceptance and before openDataToRecover reads the device
     * browser.
     */
    void onPasswordAccepted(ArchivePasswordFragment fragment, ArchiveItem archive) {
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        archive.refreshDeviceBrowser();
        openDataToRecover(archive);
    }

    private void openDataToRecover(final ArchiveItem archive) {
        Intent intent = new Intent(this, DataToRecoverActivity.class);
        // The cast is needed for the Serializable overload of putExtra; it throws
        // ClassCastException if the browser object does not implement Serializable.
        intent.putExtra("device_browser", (Serializable) archive.getDeviceBrowser());
        startActivity(intent);
    }
}
