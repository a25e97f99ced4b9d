/*
 * Shows the splash layout, listens for application and engine state changes while resumed, starts
 * the engine half a second after each resume, and then opens the next screen. Each state callback
 * is deferred by whatever remains of a one-second window counted from onCreate, so the splash
 * stays up at least that long. Application states SignedOut and SignInFailed lead to the start
 * screen. Engine states Idle, Analysing, BackingUp, Restoring and InitialSetup lead to what's new,
 * onboarding, found backups or the main screen. Pausing removes both observers and drops every
 * pending handler callback, so no routing runs while the activity is paused.
 */
package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

import javax.inject.Inject;

/**
 * SplashActivity shows splash screen, initializes engine and waits for
 * engine to update its state. Moves further in breeze with two possible options:
 * route sign in scenario and route target activity scenario
 */
public class SplashActivity extends AppCompatActivity implements ApplicationObserver, EngineObserver
{
    private static final String LOG_TAG = SplashActivity.class.getName();

    /**
     * Minimum splash duration in milliseconds, counted from onCreate; remainingSplashDelay
     * subtracts the elapsed time from it.
     */
    private final static int SPLASH_TIME_MILLIS = 1000;

    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Holds -1 until onCreate records the wall-clock start time.
     */
    private long startTimeMillis = -1;

    @Inject
    BackupHost engineManager;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity. The
     * engine start and all routing are posted here, so onPause can cancel them with one call.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Injection has to run before onResume, which uses engineManager.
        AppContextHolder.getComponent().inject(this);

        setContentView(R.layout.splash);
        LogUtils.d(LOG_TAG, "--------------------------------------------- onCreate");

        progressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);
        progressText = (TextView) findViewById(R.id.progressTextView);
        // The progress views stay hidden until the engine reports Synchronizing.
        setProgressVisible(false);

        View titleView = findViewById(R.id.powered_by_ralrorel);
        // The null check lets the code work with a layout that lacks this view. When the config
        // setting is enabled, the view is removed from layout with GONE.
        if (titleView != null)
            titleView.setVisibility(ConfigUtils.isEnabledSetting("remove_powered_by_text") ? View.GONE: View.VISIBLE);

        // This is the baseline for remainingSplashDelay. It is set once per creation, not per
        // resume.
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The casts choose the addObserver overload for each interface, because this class
        // implements both.
        engineManager.addObserver((ApplicationObserver) this);
        engineManager.addObserver((EngineObserver) this);

        // Wait, and start engine
        handler.postDelayed(this::startEngine, 500);
    }

    void startEngine()
    {
        engineManager.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        engineManager.removeObserver((ApplicationObserver) this);
        engineManager.removeObserver((EngineObserver) this);

        // Stop quick continuation.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called when ApplicationState is updated.
     */
    @Override
    public void onStateChanged(final ApplicationState applicationState)
    {
        LogUtils.i(LOG_TAG, "--------------------------------------------- onStateChanged: " + applicationState.Current.toString());
        // The delay is the remaining splash time. If a state arrives 300 ms after onCreate,
        // routing waits 700 ms. If it arrives at 1500 ms, the delay is -500 and the callback runs
        // as soon as possible.
        handler.postDelayed(() -> handleAppState(applicationState), remainingSplashDelay());
    }

    void handleAppState(ApplicationState applicationState)
    {
        routeAppState(applicationState);
    }

    /**
     * Called when EngineState is updated.
     */
    @Override
    public void onStateChanged(final EngineState engineState)
    {
        LogUtils.i(LOG_TAG, "--------------------------------------------- onStateChanged: " + engineState.Current.toString());
        // Only these five states route. Synchronizing only reveals the progress views and waits
        // for a later state. Any other state is ignored.
        switch (engineState.Current) {
            case Idle:
            case Analysing:
            case BackingUp:
            case Restoring:
            case InitialSetup:
                handler.postDelayed(() -> handleEngineState(engineState), remainingSplashDelay());
                break;
            case Synchronizing:
                setProgressVisible(true);
                break;
            default:
                break;
        }
    }

    void handleEngineState(EngineState engineState)
    {
       routeEngineState(engineState);
    }

    private long remainingSplashDelay()
    {
        // The result can be negative once more than SPLASH_TIME_MILLIS has passed. For example,
        // 1000 - 1200 = -200.
        return SPLASH_TIME_MILLIS - (System.currentTimeMillis() - startTimeMillis);
    }

    /**
     * Starts activity related to current sign in state.
     *
     * @param applicationState description of current sign in state
     */
    private void routeAppState(ApplicationState applicationState)
    {
        switch (applicationState.Current) {
            case SignedOut:
            case SignInFailed:
                // The what's new screen is suppressed before the user is sent back to the sign-in
                // flow.
                WhatsNewActivity.setShouldShow(false);
                AppStartUtils.startStartActivity(this);
                break;

            default:
                // Do nothing since this is not a sign in issue.
                break;
        }
    }

    /**
     * Starts activity by EngineState configuration
     *
     * @param engineState description of current engine state
     */
    private void routeEngineState(EngineState engineState)
    {
        switch (engineState.Current) {
            case Idle:
            case Analysing:
            case BackingUp:
            case Restoring: {
                // In the running states, what's new takes priority. Only when it is not required
                // is its flag cleared and the main screen opened.
                if (WhatsNewActivity.isWhatsNewRequired()) {
                    AppStartUtils.startWhatsNew(this);
                } else {
                    WhatsNewActivity.setShouldShow(false);
                    AppStartUtils.startMainActivity(this);
                }
            }
            break;

            case InitialSetup: {
                WhatsNewActivity.setShouldShow(false);
                // The checks run in order. An onboarding that is still in progress resumes first.
                // Next, if recovery is possible and the engine has no archive, the found-backups
                // screen opens. Otherwise the main screen opens. IsRecoveryPossible is read from
                // EngineState.InitialSetupDetails, not from the engineState argument.
                if (OnBoardingDataToBackupActivity.isOnBoardingNow())
                    AppStartUtils.startOnBoardingDataToBackupActivity(this);
                else if (EngineState.InitialSetupDetails.IsRecoveryPossible
                        && !ServiceHelper.archiveExists(engineManager))
                    AppStartUtils.startNewBackupsFoundActivity(this);
                else
                    AppStartUtils.startMainActivity(this);
            }
            break;

            default:
                // Do nothing.
                break;
        }
    }

    /**
     * The bar and its text are always shown or hidden together, using GONE so they take no space.
     */
    private void setProgressVisible(boolean visible)
    {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }
}
