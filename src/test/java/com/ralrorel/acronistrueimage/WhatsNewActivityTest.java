/*
 * Robolectric tests of the what's-new screen. Each test gives the backup support a fresh temporary
 * folder and creates an account, and two of the tests also make a backup. The tests then check
 * whether the screen is required, what it shows, and where setting a password leads. The required
 * flag is read before the screen opens and again after it is torn down or a password is set, so
 * the assertions depend on the screen clearing that flag itself.
 */
package com.ralrorel.acronistrueimage;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Each test gets its own folder, so accounts and archives made by one test never reach the
        // next.
        BackupScreensSupport.useStore(temp);
    }

    @Test
    public void shownOnceForAnUnencryptedBackup() throws Exception {
        // The test name says this backup is unencrypted, which is the case where the screen must
        // be required.
        BackupScreensSupport.signUpAndBackUp(null);
        assertTrue(WhatsNewActivity.isWhatsNewRequired());
        ActivityController<WhatsNewActivity> controller = Robolectric.buildActivity(WhatsNewActivity.class).setup();
        // Lets the work posted during setup finish before the action bar title is read.
        idle();
        assertEquals("What's new", controller.get().getSupportActionBar().getTitle().toString());
        // Running the screen through pause, stop and destroy must clear the flag, so a second
        // check finds it no longer required.
        controller.pause().stop().destroy();
        assertFalse(WhatsNewActivity.isWhatsNewRequired());
    }

    @Test
    public void notShownWithoutABackup() throws Exception {
        // Only an account is created and no backup, so nothing calls for the screen.
        BackupScreensSupport.signUp();
        assertFalse(WhatsNewActivity.isWhatsNewRequired());
    }

    @Test
    public void setsPasswordAndOpensMainScreen() throws Exception {
        EngineService engine = BackupScreensSupport.signUpAndBackUp(null);
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.set_password_button).performClick();
        idle();
        // The same password goes in both fields. Afterwards the engine demands a password, the
        // screen is no longer required, and the activity finishes after starting MainActivity.
        BackupScreensSupport.enterPassword(activity.getWindow().getDecorView(), "n3w", "n3w");
        assertTrue(engine.isPasswordRequired());
        assertFalse(WhatsNewActivity.isWhatsNewRequired());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
