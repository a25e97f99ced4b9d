/*
 * Checks that the alarm receiver, called with an empty intent while the engine service is unbound,
 * ends in a new backup. The test signs in and writes an archive record for this device with
 * lastBackup 1. It then runs the clock and compares the engine's last backup time with that value.
 */
package com.ralrorel.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.engine.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The scheduled backup's alarm starts a backup, binding the engine service first when the
 * app is not running.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmBackupReceiverTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @Test
    public void alarmBindsTheEngineAndBacksUp() throws Exception {
        BackupScreensSupport.useStore(store);
        BackupScreensSupport.signedIn(store);
        String id = Device.getInstance().GetID();
        // The record sits under the signed-in account's cloud folder, in a folder named by this
        // device's ID, so the receiver finds an existing mobile archive to back up into.
        BackupScreensSupport.write(new File(store.getRoot(), "cloud/ann@example.com/" + id + "/archive.json"),
                "{\"id\": \"" + id + "\", \"kind\": \"mobile\", \"lastBackup\": 1, \"password\": null}");
        assertFalse(BackupScreensSupport.host().isBound());

        new AlarmBackupReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // Binding the service and running the backup continue after onReceive returns, so the
        // clock is run forward before checking.
        BackupScreensSupport.idleFor(2000);

        // Any time later than the stored 1 shows that a new backup was written.
        assertTrue(BackupScreensSupport.host().getEngine().getLastBackupTime().getTime() > 1);
    }
}
