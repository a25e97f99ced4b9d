/*
 * Drives the local sign-in activity under Robolectric against a temporary store. Each test opens
 * the activity through open, which builds it, stores it in the activity field and runs pending
 * work, so click, type, shown and next all act on the activity opened last. Outcomes are checked
 * two ways: the engine's backup-to-local flag, read through the support host, and the next started
 * intent recorded by the application's shadow. Camera denial and QR scanning are driven by handing
 * permission results and preview frames straight to the activity and to the scan fragment's
 * camera.
 */
package com.ralrorel.acronistrueimage.start.local;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.standin.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Sign-in to a computer's backup service, by the form or by its QR code, through the real
 * screens, EngineService and the stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLocalActivityTest {
    /**
     * A fresh folder for each test, which useStore hands to the screens' storage before any
     * activity opens, so each test starts from its own empty folder.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and replaced on each call. The helpers below act on whichever activity was
     * opened last.
     */
    private StartLocalActivity activity;

    @Before
    public void useStore() {
        BackupScreensSupport.useStore(store);
    }

    /**
     * setup() takes the activity through create, start, resume and visible. idle then runs queued
     * main-looper work so the first fragment is attached before a test looks at it.
     */
    private ActivityController<StartLocalActivity> open(Intent intent) {
        ActivityController<StartLocalActivity> controller = Robolectric.buildActivity(StartLocalActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return controller;
    }

    private void openForm() {
        open(StartLocalActivity.newIntent(app, false));
    }

    /**
     * The idle after the click lets work posted by the click handler finish before the next
     * assertion, such as a fragment change or an activity start.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The fragment in the R.id.content container, used to tell which step is showing: how-to, form
     * or scan.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Used as the sign that a connection reached the engine. The flag is false while nothing has
     * connected.
     */
    private boolean backupToLocal() throws Exception {
        return BackupScreensSupport.host().getEngine().isBackupToLocal();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next one in
     * order, or null once none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void howToThenFormConnectsToComputer() throws Exception {
        // true asks the activity to begin with the how-to step.
        ActivityController<StartLocalActivity> howTo = open(StartLocalActivity.newIntent(app, true));
        assertTrue(shown() instanceof HowToFragment);
        click(R.id.continue_button);
        Intent form = next();
        // The default here is true, so this passes only if the continue click put an explicit
        // false extra on the intent for the form.
        assertFalse(form.getBooleanExtra("startHowTo", true));
        // The how-to activity is paused and stopped before the form opens, as the system would do
        // when the new screen covers it.
        howTo.pause().stop();

        open(form);
        assertTrue(shown() instanceof LocalSignInFragment);
        type(R.id.login_edit, "127.0.0.1");
        type(R.id.user_edit, "ann");
        type(R.id.password_edit, "secret");
        click(R.id.connect_button);

        assertTrue(backupToLocal());
        // A successful connect moves on to the onboarding screen where data to back up is chosen.
        assertEquals(OnBoardingDataToBackupActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void emptyFieldShowsFormMessageAndSendsNothing() throws Exception {
        openForm();
        type(R.id.login_edit, "127.0.0.1");
        type(R.id.password_edit, "secret");
        // The user field is left empty. The click must set an error on that field instead of
        // connecting.
        click(R.id.connect_button);
        assertEquals(app.getString(R.string.accounts_field_required),
                ((EditText) activity.findViewById(R.id.user_edit)).getError().toString());
        assertFalse(backupToLocal());
    }

    /**
     * rationale sets what shouldShowRequestPermissionRationale returns for the camera after the
     * denial. The two tests below show this is how the activity tells a lasting denial from one it
     * may ask about again.
     */
    private void denyCamera(boolean rationale) {
        openForm();
        click(R.id.scan_button);
        // Nothing granted the camera yet, so the scan click must request that permission rather
        // than open the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
        // The denial is delivered directly with request code 0, as if the user had refused in the
        // system prompt.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void cameraDeniedForGoodOffersAppSettings() {
        denyCamera(false);
        // With no rationale to show, the activity treats the denial as final and shows an alert
        // that leads to the app's settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI has the form package:<name>, so its scheme-specific part is the app's
        // package name.
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void cameraDeniedWithRationaleStaysOnForm() {
        denyCamera(true);
        // No dialog was ever shown, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown() instanceof LocalSignInFragment);
    }

    @Test
    public void scanIgnoresOtherCodesAndConnectsWithComputerCode() throws Exception {
        // Granted before opening, so the scan click goes straight to the scan fragment without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openForm();
        click(R.id.scan_button);
        ScanFragment scan = (ScanFragment) shown();
        TextView message = (TextView) activity.findViewById(R.id.scan_message);

        // Frames go to the camera's preview callback as a device would send them. A web link is
        // rejected as not a computer code.
        shadowOf(scan.camera).invokePreviewCallback(AppRun.qrFrame("https://example.com/not-a-computer"));
        idle();
        assertEquals(app.getString(R.string.accounts_scan_not_computer_code), message.getText().toString());
        // A JSON code holding only a login is rejected too, and the engine flag stays unset.
        shadowOf(scan.camera).invokePreviewCallback(AppRun.qrFrame("{\"login\": \"127.0.0.1\"}"));
        idle();
        assertEquals(app.getString(R.string.accounts_scan_not_computer_code), message.getText().toString());
        assertFalse(backupToLocal());

        // A code carrying login, user and password connects, just as the filled-in form does.
        shadowOf(scan.camera).invokePreviewCallback(AppRun.qrFrame("{\"login\": \"127.0.0.1\", \"user\": \"ann\", \"password\": \"secret\"}"));
        idle();
        assertTrue(backupToLocal());
        assertEquals(OnBoardingDataToBackupActivity.class.getName(), next().getComponent().getClassName());
    }
}
