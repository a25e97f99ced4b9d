/*
 * Tells the user that mobile backups were found and offers three ways to continue: create a new
 * backup, recover data onto this device, or skip to the main screen from the menu. Each choice
 * starts another activity and leaves this one running, so the back button returns here.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.utils.AppStartUtils;

public class NewBackupsFoundActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_found);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.mobile_backups_found);

        TextView backupFoundText = (TextView) findViewById(R.id.backup_found_text);
        backupFoundText.setText(getString(R.string.mobile_backups_found_info));

        // The handlers are method references to the package-private methods below, one per button.
        findViewById(R.id.createBackupButton).setOnClickListener(this::onCreateBackupClicked);
        findViewById(R.id.recoverDataButton).setOnClickListener(this::onRecoverDataClicked);
    }

    void onCreateBackupClicked(View v) {
        AppStartUtils.startOnBoardingDataToBackupActivity(this);
    }

    void onRecoverDataClicked(View v) {
        openRecoverToClearDevice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The skip_action menu supplies the action_skip item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.skip_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // Skip opens the main activity and reports the item handled; any other item goes to the
        // base class.
        if (id == R.id.action_skip) {
            AppStartUtils.startMainActivity(this);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openRecoverToClearDevice() {
        Intent intent = new Intent(this, RecoverToClearDeviceActivity.class);
        startActivity(intent);
    }
}
