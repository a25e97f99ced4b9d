/*
 * Hosts a native backup engine inside an Android service and forwards the engine's application,
 * engine and session callbacks to listener lists kept per callback kind. onCreate starts the
 * engine, and onBind hands out the binder only when that succeeded, so the delegate methods rely
 * on a non-null engine. Engine and session states drive the side effects: alarms for the watchdog
 * and the next backup, a partial wake lock, and one foreground notification under id 1.
 * acquireWakeLock first calls stopOperation, so a new lock or notification always replaces the
 * previous one. Progress callbacks update the notification only while notificationBuilder is set.
 */
package com.ralrorel.acronistrueimage.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.alarm.AlarmBackupReceiver;
import com.ralrorel.alarm.AlarmReceiverManager;
import com.ralrorel.alarm.AlarmWatchdogBackingUpReceiver;
import com.ralrorel.engine.AccountInfoController;
import com.ralrorel.engine.Analysis;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DiscoveryManager;
import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.NativeEngine.FutureCallback;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.Network.ReachabilityInspector;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.Settings.FeedbackCallback;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.BackendConnectionStateChanged;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.LogOutObserver;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState.Value;
import com.ralrorel.observers.NativeApplicationObserver.ArchiveInfo;
import com.ralrorel.observers.NativeApplicationObserver.BackendConnectionStatus;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.NativeSessionObserver.SessionState;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;
import com.ralrorel.utils.WeakListenerList;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Implements all three native observer interfaces so the engine can call straight back into this
 * service. Each callback either re-broadcasts to the matching list or also changes notification,
 * wake lock or alarm state.
 */
public class EngineService extends Service implements NativeApplicationObserver, NativeEngineObserver, NativeSessionObserver {

    static final String TAG = EngineService.class.getName();
    /**
     * The same id is used to create the channel on Android O and later, and to build every
     * notification.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "operation";

    private final IBinder binder = new EngineServiceBinder(this);

    /**
     * Null when construction or Start failed in onCreate. Every delegate below dereferences it
     * without a check.
     */
    private NativeEngine engine;
    /**
     * Each loop below casts the entries of its list to one listener interface, so lists passed to
     * the registerAll variants must hold only objects implementing the matching interface.
     */
    private final WeakListenerList applicationObservers = new WeakListenerList();
    private final WeakListenerList engineObservers = new WeakListenerList();
    private final WeakListenerList sessionObservers = new WeakListenerList();
    private final WeakListenerList backendConnectionListeners = new WeakListenerList();
    private final WeakListenerList passwordRequiredListeners = new WeakListenerList();
    private final WeakListenerList logOutObservers = new WeakListenerList();
    /**
     * Set by showNotification and cleared by cancelNotification. The progress and session handlers
     * test it to decide whether an operation notification is current.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Replaced on every acquireWakeLock. releaseWakeLock leaves the reference in place and relies
     * on isHeld.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Stays null when engine startup fails, because it is built only after Start returns.
     */
    private AccountInfoController accountInfoController;

    @Override
    public IBinder onBind(Intent intent) {
        // Without a started engine there is nothing to bind to: clients stay unbound.
        return engine != null ? binder : null;
    }

    /**
     * The method looks like a simple wrapper but there is a small
     * difference between: the method is called once only when the service
     * was created while the other method is called each time user executes
     * 'start service'
     */
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d(TAG, "--------------------------------------------- onCreate");

        // If construction or Start throws, the error is logged and engine is left null, so
        // onBind hands clients no binder.
        try {
            engine = new NativeEngine(this);
            engine.Start();
            accountInfoController = new AccountInfoController(this);
        } catch (Exception e) {
            LogUtils.e(TAG, String.format("Failed to start native engine: %s", e.getMessage()), e);
            engine = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.d(TAG, "--------------------------------------------- onStartCommand");
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the wake lock and the foreground notification so neither outlives the service.
        stopOperation();
        LogUtils.d(TAG, "--------------------------------------------- onDestroy");
    }

    public void addApplicationObserver(ApplicationObserver observer) {
        applicationObservers.register(observer);
    }

    public void addApplicationObservers(WeakListenerList observers) {
        applicationObservers.registerAll(observers);
    }

    public void removeApplicationObserver(ApplicationObserver observer) {
        applicationObservers.unregister(observer);
    }

    public void addEngineObserver(EngineObserver observer) {
        engineObservers.register(observer);
    }

    public void addEngineObservers(WeakListenerList observers) {
        engineObservers.registerAll(observers);
    }

    public void removeEngineObserver(EngineObserver observer) {
        engineObservers.unregister(observer);
    }

    public void addSessionObserver(SessionObserver observer) {
        sessionObservers.register(observer);
    }

    public void addSessionObservers(WeakListenerList observers) {
        sessionObservers.registerAll(observers);
    }

    public void removeSessionObserver(SessionObserver observer) {
        sessionObservers.unregister(observer);
    }

    public void addBackendConnectionListener(BackendConnectionStateChanged listener) {
        backendConnectionListeners.register(listener);
    }

    public void addBackendConnectionListeners(WeakListenerList listeners) {
        backendConnectionListeners.registerAll(listeners);
    }

    public void removeBackendConnectionListener(BackendConnectionStateChanged listener) {
        backendConnectionListeners.unregister(listener);
    }

    public void addPasswordRequiredListener(PasswordRequiredListener listener) {
        passwordRequiredListeners.register(listener);
    }

    public void addPasswordRequiredListeners(WeakListenerList listeners) {
        passwordRequiredListeners.registerAll(listeners);
    }

    public void removePasswordRequiredListener(PasswordRequiredListener listener) {
        passwordRequiredListeners.unregister(listener);
    }

    public void addLogOutObserver(LogOutObserver logOutObserver) {
        logOutObservers.register(logOutObserver);
    }

    public void removeLogOutObserver(LogOutObserver logOutObserver) {
        logOutObservers.unregister(logOutObserver);
    }

    /**
     * Returns this service, which also implements NativeEngineObserver. Listeners are notified
     * before the preferences are cleared on SignedOut, so during the callback they can still read
     * the old values.
     */
    @Override
    public NativeEngineObserver onStateChanged(ApplicationState state) {
        for (ApplicationObserver observer : (Iterable<ApplicationObserver>) applicationObservers)
            observer.onStateChanged(state);

        if (ConfigUtils.isCustomBuild() && state.Current == Value.SignedIn) {
            // A null callback is accepted here, so the result only reaches the
            // GetCompanyInfoCallback wrapper.
            fetchCompanyInfo(null);
            accountInfoController.initialize();
        }

        if (state.Current == Value.SignedOut) {
            // Resets the connection-type flag and wipes every local preference, so the next
            // sign-in does not see the previous account's stored values.
            AppHelper.putBooleanSharedPreference(AppHelper.CONNECTION_TYPE_SET_FLAG, false);
            AppHelper.getLocalPreference().edit().clear().apply();
        }

        return this;
    }

    @Override
    public void onBackendConnectionStatusChanged(BackendConnectionStatus status) {
        for (BackendConnectionStateChanged listener : (Iterable<BackendConnectionStateChanged>) backendConnectionListeners)
            listener.onBackendConnectionStateChanged(status);
    }

    /**
     * The first listener returning true claims the request and becomes responsible for completing
     * resultHandler. If no listener claims it, including when the list is empty, the engine is
     * answered false.
     */
    @Override
    public void onArchivePasswordRequired(ArchiveInfo archiveInfo, NativePasswordAgentHandler passwordAgent, NativeObserverHandlerBoolean resultHandler) {
        LogUtils.d(TAG, "onArchivePasswordRequired: " + archiveInfo);

        for (PasswordRequiredListener listener : (Iterable<PasswordRequiredListener>) passwordRequiredListeners)
            if (listener.onArchivePasswordRequired(archiveInfo, passwordAgent, resultHandler))
                return;
        resultHandler.onComplete(false);
    }

    @Override
    public void onAccountPasswordRequired() {
        // Unlike the archive case, no fallback answer is sent when no listener returns true.
        for (PasswordRequiredListener listener : (Iterable<PasswordRequiredListener>) passwordRequiredListeners)
            if (listener.onAccountPasswordRequired())
                return;
    }

    /**
     * Returns this as the NativeSessionObserver. The side effects run before the engine observers
     * are told, and states not listed, such as Restoring, leave notification and wake lock as they
     * are.
     */
    @Override
    public NativeSessionObserver OnStateChanged(EngineState state) {
        switch (state.Current) {
            case BackingUp:
                // Rebuilds the notification even when startBackup already showed one, which resets
                // its text and progress bar.
                showNotification(OperationMode.BACKUP);
                // Arms a watchdog alarm for as long as backing up lasts. The Idle branch cancels
                // it by its class and request code.
                AlarmWatchdogBackingUpReceiver.schedule();
                break;
            case Idle:
                stopOperation();
                AlarmReceiverManager.cancelAlarm(AlarmWatchdogBackingUpReceiver.class, AlarmReceiverManager.WATCHDOG_REQUEST_CODE);
                // Each return to Idle schedules the next backup from the time the engine reports.
                AlarmBackupReceiver.schedule(engine.getNextBackupTime());
                break;
            case Analysing:
                stopOperation();
                break;
        }

        for (EngineObserver observer : (Iterable<EngineObserver>) engineObservers)
            observer.onStateChanged(state);
        return this;
    }

    @Override
    public void OnStateChanged(SessionState state) {
        // Notification and wake lock are adjusted before session observers see the state.
        handleSessionState(state);
        for (SessionObserver observer : (Iterable<SessionObserver>) sessionObservers)
            observer.onStateChanged(state);
    }

    @Override
    public void OnProgress(SessionProgress progress) {
        updateProgressNotification(progress);
        for (SessionObserver observer : (Iterable<SessionObserver>) sessionObservers)
            observer.onProgress(progress);
    }

    // delegates

    public ApplicationState getApplicationState() {
        // Clients receive the binder only when the engine started, which is what keeps these
        // delegates from dereferencing a null engine.
        return engine.GetCurrentApplicationState();
    }

    public EngineState getEngineState() {
        return engine.GetCurrentEngineState();
    }

    public SessionState getSessionState() {
        return engine.GetCurrentSessionState();
    }

    public SessionProgress getProgress() {
        return engine.GetCurrentProgress();
    }

    public AndroidCloudBrowser browseCloud() {
        // Wraps the engine's raw browser in a new AndroidCloudBrowser on every call.
        return new AndroidCloudBrowser(engine.BrowseCloud());
    }

    public void clearArchiveBrowsePasswords() {
        engine.cleanUpArchiveBrowsePasswords();
    }

    public ReachabilityInspector getReachabilityInspector() {
        // The engine itself serves as the inspector, since NativeEngine is returned as a
        // ReachabilityInspector.
        return engine;
    }

    public Credentials getCredentials() {
        return engine.GetCredentials();
    }

    public Settings getSettings() {
        return engine.GetSettings();
    }

    public Network getNetwork() {
        return engine.GetNetwork();
    }

    public void signIn(final Credentials credentials) {
        LogUtils.d(TAG, "--------------------------------------------- SignIn");
        engine.SignIn(credentials);
    }

    public void signInBackend(Credentials credentials, BackendEntryPoint backendEntryPoint) {
        LogUtils.d(TAG, "--------------------------------------------- SignInBackend");
        engine.SignInBackend(credentials, backendEntryPoint);
    }

    public void signUp(Credentials credentials, AccountOptions accountOptions) {
        LogUtils.d(TAG, "--------------------------------------------- SignUp");
        engine.SignUp(credentials, accountOptions);
    }

    public void setArchivePassword(String password) {
        LogUtils.d(TAG, "--------------------------------------------- setArchivePassword");
        engine.setArchivePassword(password);
    }

    public boolean archiveExists() {
        boolean result = engine.archiveExists();
        LogUtils.d(TAG, "--------------------------------------------- archiveExists: " + result);
        return result;
    }

    public boolean isPasswordRequired() {
        boolean result = engine.isPasswordRequired();
        LogUtils.d(TAG, "--------------------------------------------- isPasswordRequired: " + result);
        return result;
    }

    public NativePasswordAgentHandler getPasswordAgent() {
        LogUtils.d(TAG, "--------------------------------------------- getPasswordAgent");
        return engine.getPasswordAgent();
    }

    public NativeTaskHandlerBoolean deleteArchive(String archivePath) {
        LogUtils.d(TAG, "--------------------------------------------- deleteArchive");
        return engine.deleteArchive(archivePath);
    }

    /**
     * With no existing archive the backup is full: the wake lock is taken now, and it also shows
     * the notification. Otherwise only the notification is shown, and handleSessionState takes the
     * lock when the session turns Active while the engine is backing up.
     */
    public void startBackup() {
        LogUtils.d(TAG, "--------------------------------------------- Backup");
        boolean isFullBackup = !archiveExists();
        LogUtils.i(TAG, "***isFullBackup=" + isFullBackup);
        if (isFullBackup) {
            acquireWakeLock(OperationMode.BACKUP);
        } else {
            // Drops any earlier foreground notification, possibly from a restore, so the new one
            // starts with a fresh builder and an indeterminate bar.
            cancelNotification();
            showNotification(OperationMode.BACKUP);
        }
        // Started only after the notification is up, so the service is already in the foreground
        // when engine work begins.
        engine.RunBackup();
    }

    public void startRestore(DeviceReader deviceReader) {
        LogUtils.d(TAG, "--------------------------------------------- Restore");
        // Restore always holds the wake lock from the start, whether or not an archive exists.
        acquireWakeLock(OperationMode.RESTORE);
        engine.RunRestore(deviceReader);
    }

    public void resume() {
        LogUtils.d(TAG, "--------------------------------------------- Resume");
        engine.Resume();
    }

    public void cancel() {
        LogUtils.d(TAG, "--------------------------------------------- Cancel");
        engine.Cancel();
    }

    public void analyse() {
        LogUtils.d(TAG, "--------------------------------------------- Analyse");
        engine.Analyse();
    }

    public void suspendContinuousBackup() {
        LogUtils.d(TAG, "--------------------------------------------- SuspendContinuousBackup");
        engine.SuspendContinuousBackup();
    }

    public void resumeContinuousBackup() {
        LogUtils.d(TAG, "--------------------------------------------- ResumeContinuousBackup");
        engine.ResumeContinuousBackup();
    }

    public Date getLastBackupTime() {
        return engine.getLastBackupTime();
    }

    public Analysis getLastAnalysis() {
        return engine.GetLastAnalysis();
    }

    /**
     * Observers hear of the request before local state is torn down. Clearing preferences happens
     * later, in onStateChanged, once the engine reports SignedOut.
     */
    public void logOut() {
        LogUtils.d(TAG, "--------------------------------------------- LogOut");
        for (LogOutObserver logOutObserver : (Iterable<LogOutObserver>) logOutObservers) {
            logOutObserver.onLogOutRequested();
        }
        stopOperation();
        engine.SignOut();
    }

    public void sendFeedback(String comment, File file, FeedbackCallback callback) {
        engine.SendFeedback(comment, file, callback);
    }
    
    public void resetPassword(String login, FutureCallback callback) {
        engine.PasswordReset(login, callback);
    }
    
    public void fetchCompanyInfo(FutureCallback callback) {
        engine.GetCompanyInfo(new GetCompanyInfoCallback(callback));
    }

    public void fetchAccountInfo(FutureCallback callback) {
        engine.GetAccountInfo(new GetAccountInfoCallback(callback));
    }

    public LoginInfo getLoginInfo() {
        return engine.GetLoginInfo();
    }
    
    public boolean isBackupToLocal() {
        BackendEntryPoint backendEntryPoint = engine.getBackendEntryPoint();
        // With no entry point the backup is treated as non-local. This also decides the backup
        // notification title.
        return backendEntryPoint != null && backendEntryPoint.isLocalBackup();
    }

    public boolean isBackupToNas() {
        BackendEntryPoint backendEntryPoint = engine.getBackendEntryPoint();
        return backendEntryPoint != null && backendEntryPoint.isLocalBackupNas();
    }

    public void checkDeviceAcquired(final FutureCallback callback) {
        // The Refresh result is reported to the callback once: false on failure, otherwise the
        // acquired value. A null callback is tolerated in both paths.
        engine.GetDeviceAcquiredController().Refresh()
                .setOnFailureListener(exception -> onDeviceAcquiredFailure(callback, exception))
                .setOnSuccessListener(acquired -> onDeviceAcquiredResult(callback, acquired));
    }

    /**
     * Static, so the lambdas in checkDeviceAcquired capture only the callback and not the service
     * instance.
     */
    static void onDeviceAcquiredFailure(FutureCallback callback, Exception e) {
        LogUtils.e(TAG, "getDeviceAcquired.onFailure", e);
        if (callback != null) {
            callback.done(false);
        }
    }

    static void onDeviceAcquiredResult(FutureCallback callback, Boolean isDeviceAcquired) {
        if (callback != null) {
            callback.done(isDeviceAcquired);
        }
    }

    public Map getAdditionalHeaders() {
        return engine.getAdditionalHeaders();
    }

    public BackendEntryPoint getBackendEntryPoint() {
        return engine.getBackendEntryPoint();
    }

    public AccountInfoController getAccountInfoController() {
        return accountInfoController;
    }

    public DiscoveryManager getDiscoveryManager() {
        return engine.getDiscoveryManager();
    }

    /**
     * stopOperation runs first so the previous lock is released before its reference is
     * overwritten. A partial lock keeps the CPU running while the screen may turn off, and the
     * no-argument acquire has no timeout, so the lock is held until releaseWakeLock.
     */
    private void acquireWakeLock(OperationMode mode) {
        LogUtils.i(TAG, "acquireWakeLock()");
        stopOperation();
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire();
        showNotification(mode);
        LogUtils.d(TAG, "*** WakeLock acquired");
    }

    private void stopOperation() {
        releaseWakeLock();
        cancelNotification();
    }

    private void releaseWakeLock() {
        LogUtils.i(TAG, "releaseWakeLock()");
        // Android wake locks are reference counted by default, and releasing one that is not held
        // throws. The isHeld check makes repeated stopOperation calls harmless.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            LogUtils.d(TAG, "*** WakeLock released");
        } else {
            LogUtils.d(TAG, "*** WakeLock isn't held");
        }
    }

    private void showNotification(OperationMode mode) {
        // A new builder is made on each call, after the channel is ensured to exist.
        notificationBuilder = new NotificationCompat.Builder(this, createNotificationChannel());
        Intent intent = new Intent(this, MainActivity.class);
        // BACKUP opens the POSITION_BACKUP menu entry. Every other mode, restore included, opens
        // POSITION_BACKUPS.
        intent.putExtra(MainActivity.EXTRA_MENU_POSITION, mode == OperationMode.BACKUP ? MainActivity.POSITION_BACKUP : MainActivity.POSITION_BACKUPS);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the menu position follows the latest mode.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setProgress(1, 1, true) shows an indeterminate bar until updateProgressNotification sets
        // real values.
        notificationBuilder.setAutoCancel(false).setCategory(NotificationCompat.CATEGORY_PROGRESS).setContentTitle(getNotificationTitle(mode)).setContentIntent(contentIntent).setSmallIcon(getNotificationIcon(mode))
                .setTicker(getString(R.string.app_name)).setProgress(1, 1, true);
        // Id 1 is shared with updateNotification and hideNotification, so all three act on this
        // same notification.
        startForeground(1, notificationBuilder.build());
    }

    /**
     * From Android O a notification needs its channel; creating it again keeps the user's
     * changes.
     */
    private String createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    private int getNotificationIcon(OperationMode mode) {
        return mode == OperationMode.BACKUP ? R.drawable.ic_stat_backup : R.drawable.ic_stat_restore;
    }

    private CharSequence getNotificationTitle(OperationMode mode) {
        // A backup is titled local or cloud using isBackupToLocal only, so a NAS backup is titled
        // whichever way isLocalBackup answers. Any non-backup mode is titled as a device recovery.
        return mode == OperationMode.BACKUP
                ? isBackupToLocal() ? getString(R.string.backup_to_pc) : getString(R.string.backup_to_cloud)
                : getString(R.string.recover_device);
    }

    private void cancelNotification() {
        LogUtils.i(TAG, "cancelNotification()");
        // Passing true also removes the notification. Clearing the builder stops later progress
        // and session callbacks from re-posting it.
        stopForeground(true);
        notificationBuilder = null;
    }

    /**
     * Posting again under id 1 replaces the visible notification rather than adding a second one.
     */
    private void updateNotification() {
        if (notificationBuilder != null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notificationBuilder.build());
        }
    }

    private void hideNotification() {
        // The builder is kept, so a later progress update re-posts the notification through
        // updateNotification.
        if (notificationBuilder != null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        }
    }

    private void updateProgressNotification(SessionProgress progress) {
        if (notificationBuilder != null) {
            // The same MAX_PROGRESS is passed as the maximum below, so value and maximum share one
            // scale.
            int value = progress.getValueAsInt(AppHelper.MAX_PROGRESS);
            // indeterminate until some progress is reported
            notificationBuilder.setProgress(AppHelper.MAX_PROGRESS, value, value == 0);
            // For example, 3 of 10 items gives the text "3/10". When the total is 0 the previous
            // text is left as it is.
            if (progress.getItemsTotal() > 0L) {
                notificationBuilder.setContentText(String.format("%s/%s", progress.getItemsProgress(), progress.getItemsTotal()));
            }
            updateNotification();
        }
    }

    /**
     * Acts only while an operation notification exists. A null state, or no builder, changes
     * nothing.
     */
    private void handleSessionState(SessionState state) {
        if (notificationBuilder != null && state != null) {
            switch (state.Current) {
                case Canceled:
                    // Cancellation ends the operation fully: the lock is released, the
                    // notification is removed and the builder is dropped.
                    stopOperation();
                    break;
                case AuthenticationFailed:
                case Error:
                case OutOfDevices:
                case OutOfStorage:
                case WaitingForNetwork:
                case Connecting:
                    // The operation is paused rather than ended. The lock is released and the
                    // notification hidden, but the builder survives, so Active can restore it.
                    releaseWakeLock();
                    stopForeground(false);
                    hideNotification();
                    break;
                case Active:
                    // The current engine state is read back from the engine to pick the mode.
                    // acquireWakeLock then rebuilds the notification, so an Active state after a
                    // pause brings the lock and notification back.
                    switch (engine.GetCurrentEngineState().Current) {
                        case BackingUp:
                            acquireWakeLock(OperationMode.BACKUP);
                            break;
                        case Restoring:
                            acquireWakeLock(OperationMode.RESTORE);
                            break;
                        default:
                            break;
                    }
                    // Clears the "done/total" text left from earlier progress before re-posting.
                    notificationBuilder.setContentText(null);
                    updateNotification();
                    break;
                default:
                    break;
            }
        }
    }
}
