/*
 * Drives the backup settings screen under Robolectric against an engine whose files live in a
 * per-test temporary folder. Each test first puts the engine in a known state through
 * BackupScreensSupport: signed up only, or signed up with one finished backup, plain or
 * password-protected. It then opens the screen, idles the main looper so the engine's replies
 * reach the views, and acts on views or menu items. Results are checked on the engine itself
 * (protected categories, password requirement, archive existence) and on what the screen shows or
 * whether it is finishing.
 */
package com.ralrorel.acronistrueimage;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.NavUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.engine.ProviderItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupSettingsActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the store at this test's folder and resets the engine, so no account, backup or
        // setting carries over from an earlier test.
        BackupScreensSupport.useStore(temp);
    }

    /**
     * setup() runs create, start and resume; the idle afterwards lets posted work, such as binding
     * to the engine and filling the views, finish before the test reads them.
     */
    private static BackupSettingsActivity open() {
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Looks only at direct children of the providers container and unchecks each CheckBox whose
     * label equals the title; a title matching no box changes nothing, so a misspelled title
     * surfaces later as a failed assertion.
     */
    private static void uncheck(BackupSettingsActivity activity, String title) {
        ViewGroup boxes = activity.findViewById(R.id.providers_container);
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (boxes.getChildAt(i) instanceof CheckBox && title.contentEquals(((CheckBox) boxes.getChildAt(i)).getText()))
                ((CheckBox) boxes.getChildAt(i)).setChecked(false);
    }

    private static void openDeletePage(BackupSettingsActivity activity) {
        // Calls the menu handler directly with a fake item instead of opening the menu; the
        // assertion requires the screen to report the item as handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete)));
        idle();
    }

    @Test
    public void savesChangedCategoriesOnBack() throws Exception {
        EngineService engine = BackupScreensSupport.signUpAndBackUp(null);
        BackupSettingsActivity activity = open();
        uncheck(activity, "Messages");
        // No idle between back and the assertions, so the changed categories must already be saved
        // by the time onBackPressed returns; Contacts stays protected because only Messages was
        // unchecked.
        activity.onBackPressed();
        assertFalse(engine.getSettings().GetProtections().contains(ProviderItem.MESSAGES));
        assertTrue(engine.getSettings().GetProtections().contains(ProviderItem.CONTACTS));
        // Closing goes up to the main screen.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void backBeforeTheEngineIsBoundCloses() {
        // Built without signing up and without idling, so the engine is not bound yet; back must
        // still finish the screen.
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setsArchivePassword() throws Exception {
        EngineService engine = BackupScreensSupport.signUpAndBackUp(null);
        BackupSettingsActivity activity = open();
        // The backup was made without a password, so the page starts in the unprotected state and
        // offers the set-password button.
        assertEquals("The backup has no password.", ((TextView) activity.findViewById(R.id.encryption_state)).getText().toString());
        activity.findViewById(R.id.set_password_button).performClick();
        idle();
        // Matching password and confirmation; afterwards the engine requires a password and the
        // screen closes.
        BackupScreensSupport.enterPassword(activity.getWindow().getDecorView(), "s3t", "s3t");
        assertTrue(engine.isPasswordRequired());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encryptedBackupOffersNoPassword() throws Exception {
        BackupScreensSupport.signUpAndBackUp("first");
        BackupSettingsActivity activity = open();
        // A backup made with a password shows the protected state, and the set-password button is
        // not shown.
        assertEquals("The backup is protected by a password.", ((TextView) activity.findViewById(R.id.encryption_state)).getText().toString());
        assertFalse(activity.findViewById(R.id.set_password_button).isShown());
    }

    @Test
    public void deletesTheBackup() throws Exception {
        EngineService engine = BackupScreensSupport.signUpAndBackUp(null);
        BackupSettingsActivity activity = open();
        openDeletePage(activity);
        activity.findViewById(R.id.delete_backup_button).performClick();
        idle();
        // A successful delete removes the archive and reports it in a toast, not in the page's
        // text.
        assertFalse(engine.archiveExists());
        assertEquals("The backup is deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithNoBackupSaysSo() throws Exception {
        // Only signed up, so no archive exists; the delete page then says so and disables its
        // button.
        EngineService engine = BackupScreensSupport.signUp();
        BackupSettingsActivity activity = open();
        openDeletePage(activity);
        activity.findViewById(R.id.delete_backup_button).performClick();
        idle();
        assertEquals("There is no backup to delete.", ((TextView) activity.findViewById(R.id.delete_backup_text)).getText().toString());
        assertFalse(activity.findViewById(R.id.delete_backup_button).isEnabled());
        assertFalse(engine.archiveExists());
    }
}
