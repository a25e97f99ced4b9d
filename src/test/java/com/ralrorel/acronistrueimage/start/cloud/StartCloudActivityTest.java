/*
 * Tests of the cloud account screens through StartCloudActivity. Setup writes accounts.json with
 * one known login and opens the activity. Tests click buttons by id, type into the email and
 * password fields, then check the fragment in R.id.content, the engine's application state,
 * dialogs and the next started activity. The same button both opens a form and submits it: the
 * first tap on create or sign in shows the fragment, the second sends the fields. click idles
 * after each tap, so a fragment swap or engine answer is complete before the next check.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.routedTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.utils.AppHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/**
 * Cloud sign-up, sign-in and password reset through the real screens, EngineService and the
 * stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCloudActivityTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StartCloudActivity activity;

    @Before
    public void open() throws Exception {
        BackupScreensSupport.useStore(store);
        // Only ann is known, with password secret; the wrong-password and reset tests rely on
        // this.
        BackupScreensSupport.write(new File(store.getRoot(), "accounts.json"), "{\"ann@example.com\": \"secret\"}");
        activity = Robolectric.buildActivity(StartCloudActivity.class).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private EditText edit(int id) {
        return (EditText) activity.findViewById(id);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private ApplicationState.Value appState() throws Exception {
        // State is read from the host's engine, not from the activity, so it reflects what the
        // engine accepted.
        return BackupScreensSupport.host().getEngine().getApplicationState().Current;
    }

    @Test
    public void createAccountSignsInAndRoutesToOnboarding() throws Exception {
        click(R.id.create_account_button);
        assertTrue(shown() instanceof SignUpFragment);
        edit(R.id.email_edit).setText("bob@example.com");
        edit(R.id.password_edit).setText("pass1");
        // The second tap on the same button submits the filled form.
        click(R.id.create_account_button);

        assertEquals(ApplicationState.Value.SignedIn, appState());
        // A new account goes to onboarding and the cloud screen finishes.
        assertEquals(OnBoardingDataToBackupActivity.class.getName(), routedTo());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountLanguageTellsTraditionalFromSimplifiedChinese() {
        // The Taiwan locale maps to the traditional tag and plain Chinese to the simplified one.
        assertEquals("zh-hant", AppHelper.getValidLanguage(Locale.TAIWAN));
        assertEquals("zh-hans", AppHelper.getValidLanguage(Locale.CHINESE));
    }

    @Test
    public void wrongPasswordShowsFailureAndStaysOnForm() throws Exception {
        click(R.id.sign_in_button);
        edit(R.id.email_edit).setText("ann@example.com");
        edit(R.id.password_edit).setText("wrong");
        click(R.id.sign_in_button);

        // The failed sign-in is reported in a dialog, not as a field error.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.accounts_sign_in_failed_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shown() instanceof SignInFragment);
        assertFalse(activity.isFinishing());
        // Nothing was started, so there is no route.
        assertNull(routedTo());

        // After the dialog is dismissed, the same form accepts a retry with the right password.
        dialog.dismiss();
        edit(R.id.password_edit).setText("secret");
        click(R.id.sign_in_button);
        assertEquals(ApplicationState.Value.SignedIn, appState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badFieldsShowFormMessageAndSendNothing() throws Exception {
        click(R.id.sign_in_button);
        edit(R.id.email_edit).setText("");
        edit(R.id.password_edit).setText("secret");
        click(R.id.sign_in_button);
        // An empty email is flagged on the field itself.
        assertEquals(app.getString(R.string.accounts_email_not_valid), edit(R.id.email_edit).getError().toString());

        edit(R.id.email_edit).setText("ann@example.com");
        edit(R.id.password_edit).setText("");
        click(R.id.sign_in_button);
        // A valid email with an empty password is flagged on the password field instead.
        assertEquals(app.getString(R.string.accounts_password_empty), edit(R.id.password_edit).getError().toString());

        click(R.id.create_account_button);
        edit(R.id.email_edit).setText("not an email");
        edit(R.id.password_edit).setText("pass1");
        click(R.id.create_account_button);
        // The create form also rejects a value that is not shaped like an email.
        assertEquals(app.getString(R.string.accounts_email_not_valid), edit(R.id.email_edit).getError().toString());

        // The account stays signed out and no dialog appeared, so none of the three bad forms
        // produced an engine answer.
        assertEquals(ApplicationState.Value.SignedOut, appState());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resetPasswordAnswersForKnownAndUnknownEmail() {
        click(R.id.sign_in_button);
        edit(R.id.email_edit).setText("ann@example.com");
        click(R.id.forgot_password_button);
        assertTrue(shown() instanceof ResetPasswordFragment);
        // The forgot-password button carries the typed email into the reset form.
        assertEquals("ann@example.com", edit(R.id.email_edit).getText().toString());

        click(R.id.reset_password_button);
        TextView result = (TextView) activity.findViewById(R.id.result_text);
        // The message is formatted with the email that was sent.
        assertEquals(app.getString(R.string.accounts_reset_password_sent, "ann@example.com"), result.getText().toString());

        edit(R.id.email_edit).setText("nobody@example.com");
        click(R.id.reset_password_button);
        // An unknown email gets a different message in the same result view.
        assertEquals(app.getString(R.string.accounts_reset_password_unknown_account, "nobody@example.com"), result.getText().toString());
    }
}
