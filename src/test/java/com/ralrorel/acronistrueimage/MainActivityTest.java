/*
 * Checks the main screen's backup page: the last-backup line, the state text, the back-up-now
 * button and the button to backup settings. Each test prepares the engine through
 * BackupScreensSupport before opening the screen, so the page reads a known state when it binds.
 */
package com.ralrorel.acronistrueimage;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.service.EngineService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        BackupScreensSupport.useStore(temp);
    }

    private static MainActivity open() {
        // Menu position 0 selects the backup page these tests read; the idle lets the engine's
        // reply fill its texts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_MENU_POSITION, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void backupPageShowsLastBackupAndBacksUpNow() throws Exception {
        EngineService engine = BackupScreensSupport.signUpAndBackUp(null);
        Date first = engine.getLastBackupTime();
        MainActivity activity = open();
        assertTrue(text(activity, R.id.last_backup_text).startsWith("Last backup: "));
        assertFalse(text(activity, R.id.last_backup_text).contains("not completed"));
        assertEquals("Waiting for the next backup.", text(activity, R.id.backup_state_text));

        // Makes the next backup's time strictly later than first; in the same millisecond the
        // after() check below could never hold.
        Thread.sleep(5);
        View backupNow = activity.findViewById(R.id.backup_now_button);
        backupNow.performClick();
        boolean sawRunning = false;
        // The running state may last only a few main-looper tasks, so the loop runs one task at a
        // time, at most 20, and stops once the button is disabled and the text reads "Backing
        // up…"; a full idle could pass it by.
        for (int i = 0; i < 20 && !sawRunning; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            sawRunning = !backupNow.isEnabled() && "Backing up…".equals(text(activity, R.id.backup_state_text));
        }
        assertTrue(sawRunning);
        // Moves the clock 500 ms per round until a newer backup time is recorded and the button is
        // enabled again; the progress bar must then be gone.
        BackupScreensSupport.waitFor(500, () -> engine.getLastBackupTime().after(first) && backupNow.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.backup_progress).getVisibility());
    }

    @Test
    public void backupPageWithoutBackupSaysNotCompleted() throws Exception {
        BackupScreensSupport.signUp();
        MainActivity activity = open();
        // Signed up but never backed up, so the line reports the backup as not completed.
        assertEquals("Last backup: not completed yet", text(activity, R.id.last_backup_text));
    }

    @Test
    public void settingsButtonOpensBackupSettings() throws Exception {
        BackupScreensSupport.signUp();
        MainActivity activity = open();
        activity.findViewById(R.id.backup_settings_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackupSettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
