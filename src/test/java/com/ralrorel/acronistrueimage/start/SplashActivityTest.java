/*
 * Tests of how the first screen routes. Each test writes account and archive JSON into a temporary
 * store, launches SplashActivity, idles, and reads which activity was started next. Without an
 * account it opens the start screen. An unencrypted archive for this device opens what's new once.
 * An encrypted archive, or no archive at all, opens main. An archive from another device opens
 * new-backups-found, and the onboarding preference opens onboarding. A test may launch several
 * times, and each launch reads the files as they are at that moment.
 */
package com.ralrorel.acronistrueimage.start;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.idleFor;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.routedTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.NewBackupsFoundActivity;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;
import com.ralrorel.utils.AppHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The splash starts the engine through BackupHost and routes by the states it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void useStore() {
        BackupScreensSupport.useStore(store);
    }

    private void write(String path, String json) throws Exception {
        BackupScreensSupport.write(new File(store.getRoot(), path), json);
    }

    private void signedIn() throws Exception {
        // accounts.json maps each login to its password.
        write("accounts.json", "{\"ann@example.com\": \"secret\"}");
        BackupScreensSupport.signedIn(store);
    }

    private String deviceId() {
        return com.ralrorel.engine.Device.getInstance().GetID();
    }

    /**
     * The archive sits under the account and the given device id. Putting JSONObject.NULL keeps
     * the password key with a null value, whereas a string gives it a value, as in the encrypted
     * case.
     */
    private void archive(String id, Object password) throws Exception {
        write("cloud/ann@example.com/" + id + "/archive.json",
                new JSONObject().put("id", id).put("kind", "mobile").put("lastBackup", 1L).put("password", password).toString());
    }

    private ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling after setup lets the engine start and report its states before the route is read.
        idleFor(2000);
        return splash;
    }

    @Test
    public void freshInstallRoutesToStartScreen() {
        launch();
        assertEquals(StartActivity.class.getName(), routedTo());
    }

    @Test
    public void signedInWithUnencryptedArchiveShowsWhatsNewOnceThenMain() throws Exception {
        signedIn();
        archive(deviceId(), JSONObject.NULL);
        launch();
        // The intent is taken directly, not through routedTo, because it is needed to build
        // WhatsNewActivity next.
        Intent whatsNew = shadowOf(app).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());

        // Destroying the what's-new screen clears its flag, so the second launch goes to main.
        Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().pause().stop().destroy();
        launch();
        assertEquals(MainActivity.class.getName(), routedTo());
    }

    @Test
    public void encryptedArchiveGoesStraightToMain() throws Exception {
        signedIn();
        archive(deviceId(), "pw");
        launch();
        assertEquals(MainActivity.class.getName(), routedTo());
    }

    @Test
    public void initialSetupRoutesByOnboardingAndRecovery() throws Exception {
        signedIn();
        launch();
        assertEquals("no archive anywhere", MainActivity.class.getName(), routedTo());

        // The archive belongs to a different device id, so it counts as a backup that can be
        // recovered.
        archive("ANOTHER-DEVICE", JSONObject.NULL);
        launch();
        assertEquals("recovery possible", NewBackupsFoundActivity.class.getName(), routedTo());

        // The other device's archive is still on disk, so this shows that the onboarding
        // preference outranks the recovery route.
        AppHelper.putBooleanSharedPreference("pref_on_boarding_now", true);
        launch();
        assertEquals("onboarding under way", OnBoardingDataToBackupActivity.class.getName(), routedTo());
    }
}
