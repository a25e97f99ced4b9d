package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.KeyboardUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

/**
 * Base of the sign-in screens (cloud and computer). Hosts one fragment at a time in R.id.content,
 * and once the engine reports the user signed in, opens the next screen the way SplashActivity
 * routes a signed-in launch. A failed sign-in is shown here and the user stays on the form.
 */
public abstract class StartBaseActivity extends Engine implements ApplicationObserver, EngineObserver
{
    private static final String LOG_TAG = StartBaseActivity.class.getName();

    /**
     * Set once the next screen has been opened, so later state reports open nothing more.
     */
    private boolean routed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_base);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The casts choose the addObserver overload for each interface.
        engineManager.addObserver((ApplicationObserver) this);
        engineManager.addObserver((EngineObserver) this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        engineManager.removeObserver((ApplicationObserver) this);
        engineManager.removeObserver((EngineObserver) this);
    }

    /**
     * Replaces the shown fragment; back returns to the previous one.
     */
    protected void showFragment(Fragment fragment, String tag)
    {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void hideKeyboard()
    {
        KeyboardUtils.hide(getCurrentFocus());
    }

    /**
     * The engine may report from its own thread; the screens are changed on the main thread.
     */
    @Override
    public void onStateChanged(final ApplicationState applicationState)
    {
        LogUtils.i(LOG_TAG, "onStateChanged: " + applicationState.Current);
        runOnUiThread(() -> handleAppState(applicationState));
    }

    void handleAppState(ApplicationState applicationState)
    {
        switch (applicationState.Current) {
            case SignedIn:
                // The engine state may already be one that routes; otherwise its report follows.
                try {
                    routeEngineState(engineManager.getEngine().getEngineState());
                } catch (EngineNullException e) {
                    LogUtils.e(LOG_TAG, "handleAppState", e);
                }
                break;
            case SignInFailed:
                showSignInFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(final EngineState engineState)
    {
        LogUtils.i(LOG_TAG, "onStateChanged: " + engineState.Current);
        runOnUiThread(() -> handleEngineState(engineState));
    }

    void handleEngineState(EngineState engineState)
    {
        // Engine states route only once the user is signed in.
        try {
            if (engineManager.getEngine().getApplicationState().Current == ApplicationState.Value.SignedIn)
                routeEngineState(engineState);
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "handleEngineState", e);
        }
    }

    /**
     * The failure is shown over the form, which stays as typed so the user can correct it.
     */
    private void showSignInFailed()
    {
        if (isFinishing())
            return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.accounts_sign_in_failed_title)
                .setMessage(R.string.accounts_sign_in_failed_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Same routes as SplashActivity, but in InitialSetup a user who has just signed in goes on to
     * set up the first backup (onboarding) unless backups to recover are offered first.
     */
    private void routeEngineState(EngineState engineState)
    {
        if (routed || engineState == null)
            return;
        switch (engineState.Current) {
            case Idle:
            case Analysing:
            case BackingUp:
            case Restoring:
                if (WhatsNewActivity.isWhatsNewRequired()) {
                    AppStartUtils.startWhatsNew(this);
                } else {
                    WhatsNewActivity.setShouldShow(false);
                    AppStartUtils.startMainActivity(this);
                }
                break;

            case InitialSetup:
                WhatsNewActivity.setShouldShow(false);
                if (!OnBoardingDataToBackupActivity.isOnBoardingNow()
                        && EngineState.InitialSetupDetails.IsRecoveryPossible
                        && !ServiceHelper.archiveExists(engineManager))
                    AppStartUtils.startNewBackupsFoundActivity(this);
                else
                    AppStartUtils.startOnBoardingDataToBackupActivity(this);
                break;

            default:
                // Synchronizing and the rest: wait for the next report.
                return;
        }
        routed = true;
        hideKeyboard();
        // The start screens below (start page, how-to) are done with as well.
        finishAffinity();
    }
}
