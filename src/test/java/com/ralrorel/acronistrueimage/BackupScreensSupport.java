package com.ralrorel.acronistrueimage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.standin.StandInEngine;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Shared steps of the backup screens' tests: a fresh stand-in store, a signed-in cloud account
 * and a finished backup, all through the app's own engine service.
 */
final class BackupScreensSupport {
    private BackupScreensSupport() {
    }

    static void useStore(TemporaryFolder temp) {
        // The device's ID (this device's archive is named by it); a real device always has one.
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5eedc0de");
        System.setProperty("standin.store", temp.getRoot().getAbsolutePath());
        StandInEngine.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static BackupHost host() {
        return AppContextHolder.getComponent().getBackupHost();
    }

    static EngineService engine() throws Exception {
        BackupHost host = host();
        host.start();
        idle();
        return host.getEngine();
    }

    static EngineService signUp() throws Exception {
        EngineService engine = engine();
        engine.signUp(new Credentials("ann@example.com", "secret"), new AccountOptions("en", null));
        idle();
        return engine;
    }

    /**
     * Signs up and runs one backup to its end; a non-null password encrypts it.
     */
    static EngineService signUpAndBackUp(String password) throws Exception {
        EngineService engine = signUp();
        if (password != null)
            engine.setArchivePassword(password);
        engine.startBackup();
        idle();
        return engine;
    }
}
