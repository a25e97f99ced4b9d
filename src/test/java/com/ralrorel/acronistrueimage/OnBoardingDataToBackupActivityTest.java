/*
 * Walks the onboarding flow that lists data categories, asks for read access, offers encryption
 * and runs the first backup. setUp signs up and builds the activity once per test, keeping its
 * controller so tests can pause and resume it as happens around a permission dialog. Helpers press
 * Allow access and Next, read the page shown in the content frame and the state text of a list
 * row, and check the end state: the main screen started, this activity finishing and the
 * onboarding flag cleared. Tests then check the engine for an archive, a password requirement or
 * the saved categories.
 */
package com.ralrorel.acronistrueimage;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordFragment;
import com.ralrorel.acronistrueimage.start.onboarding.EncryptionChoiceFragment;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.engine.ProviderItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingDataToBackupActivityTest {
    /**
     * The four read permissions Allow access must request; tests grant all of them, one or none to
     * reach each panel.
     */
    private static final String[] READ_ALL = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private EngineService engine;
    private ActivityController<OnBoardingDataToBackupActivity> controller;
    private OnBoardingDataToBackupActivity activity;

    @Before
    public void setUp() throws Exception {
        BackupScreensSupport.useStore(temp);
        // Signing up before the screen is built lets it bind to an engine that already has an
        // account.
        engine = BackupScreensSupport.signUp();
        controller = Robolectric.buildActivity(OnBoardingDataToBackupActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Builds the row through the adapter directly, so it reflects the current data for any
     * position, laid out on screen or not.
     */
    private String stateOf(int position) {
        ListView list = activity.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.provider_state)).getText().toString();
    }

    /**
     * "Allow access" asks for the permissions; the user answers with grants, and the screen
     * comes back.
     */
    private void allowAccess(String... grants) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allow_access_button).getVisibility());
        activity.findViewById(R.id.allow_access_button).performClick();
        idle();
        // containsAll lets the screen ask for more than READ_ALL, but each of the four must be
        // among its request.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(READ_ALL)));
        // Only the given permissions are granted; pause and resume make the screen re-check access
        // as after a real dialog, and the 200 ms idle lets its delayed updates run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grants);
        controller.pause().resume();
        idleFor(200);
    }

    private void clickNext() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        activity.findViewById(R.id.next_button).performClick();
        idle();
    }

    /**
     * The flow replaces the fragment in R.id.content page by page, so this returns the page
     * currently shown.
     */
    private Object shownPage() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void assertMainScreenOpened() {
        // The main screen is started through the application, so its intent is read there rather
        // than from the activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(OnBoardingDataToBackupActivity.isOnBoardingNow());
    }

    @Test
    public void listsCategoriesAsksAccessAndBacksUpEncrypted() throws Exception {
        // Five categories are listed and the first has no access yet; the onboarding flag is set
        // while this screen is up.
        assertEquals(5, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("No access", stateOf(0));
        assertTrue(OnBoardingDataToBackupActivity.isOnBoardingNow());

        allowAccess(READ_ALL);
        assertEquals("Access allowed", stateOf(0));
        clickNext();
        assertTrue(shownPage() instanceof EncryptionChoiceFragment);

        // Choosing encryption opens the password page; a matching pair finishes onboarding with a
        // protected backup.
        activity.findViewById(R.id.encrypt_button).performClick();
        idle();
        PasswordFragment passwordPage = (PasswordFragment) shownPage();
        BackupScreensSupport.enterPassword(passwordPage.getView(), "pa55", "pa55");

        assertMainScreenOpened();
        assertTrue(engine.archiveExists());
        assertTrue(engine.isPasswordRequired());
    }

    @Test
    public void unencryptedChoiceBacksUpWithoutPassword() throws Exception {
        allowAccess(READ_ALL);
        clickNext();
        activity.findViewById(R.id.no_encrypt_button).performClick();
        idle();
        assertMainScreenOpened();
        assertTrue(engine.archiveExists());
        assertFalse(engine.isPasswordRequired());
    }

    @Test
    public void passwordGivenBeforeSkipsTheChoice() {
        // A password set on the engine beforehand makes Next skip the encryption choice and go
        // straight to the backup and the main screen.
        engine.setArchivePassword("given");
        allowAccess(READ_ALL);
        clickNext();
        assertFalse(shownPage() instanceof EncryptionChoiceFragment);
        assertMainScreenOpened();
        assertTrue(engine.isPasswordRequired());
    }

    @Test
    public void mismatchedPasswordsStayOnThePage() {
        allowAccess(READ_ALL);
        clickNext();
        activity.findViewById(R.id.encrypt_button).performClick();
        idle();
        PasswordFragment passwordPage = (PasswordFragment) shownPage();
        // Different entries show the error and keep the screen open.
        BackupScreensSupport.enterPassword(passwordPage.getView(), "one", "two");
        assertEquals(View.VISIBLE, passwordPage.getView().findViewById(R.id.password_error).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void someAccessDeniedShowsDeniedSomePanel() {
        // Granting only contacts shows the denied-some panel; backing up what is allowed still
        // moves on to the encryption choice.
        allowAccess(Manifest.permission.READ_CONTACTS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.denied_some_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.denied_all_layout).getVisibility());
        activity.findViewById(R.id.backup_some_button).performClick();
        idle();
        assertTrue(shownPage() instanceof EncryptionChoiceFragment);
    }

    @Test
    public void allAccessDeniedShowsDeniedAllPanel() {
        // With nothing granted the denied-all panel replaces the start layout, and its reset
        // button opens this app's details in system settings.
        allowAccess();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.denied_all_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.start_layout).getVisibility());
        activity.findViewById(R.id.reset_permissions_all_button).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void settingsPageLeavesOutCategories() throws Exception {
        // The settings page can be opened before access is granted; unchecking Photos there and
        // going back turns the first row to "Not backed up".
        activity.findViewById(R.id.backup_settings).performClick();
        idle();
        ViewGroup boxes = ((Fragment) shownPage()).getView().findViewById(R.id.providers_container);
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (boxes.getChildAt(i) instanceof CheckBox && "Photos".contentEquals(((CheckBox) boxes.getChildAt(i)).getText()))
                ((CheckBox) boxes.getChildAt(i)).setChecked(false);
        activity.onBackPressed();
        idle();
        assertEquals("Not backed up", stateOf(0));

        allowAccess(READ_ALL);
        clickNext();
        activity.findViewById(R.id.no_encrypt_button).performClick();
        idle();
        // After the whole flow the saved categories leave out Photos and keep Contacts.
        assertFalse(engine.getSettings().GetProtections().contains(ProviderItem.PHOTOS));
        assertTrue(engine.getSettings().GetProtections().contains(ProviderItem.CONTACTS));
    }
}
