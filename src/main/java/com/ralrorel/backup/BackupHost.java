/*
 * Binds EngineService through the application context and keeps six weak lists of observers for
 * screens. Each addObserver or removeObserver updates its local list and, when the service is
 * bound, the service too. onServiceConnected hands every list to the service, then replays the
 * current application and engine states. Until that callback, getEngine throws
 * EngineNullException, and start either begins one binding or, when already bound, only replays
 * the states.
 */
package com.ralrorel.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.service.EngineServiceBinder;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.BackendConnectionStateChanged;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.LogOutObserver;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.WeakListenerList;

/**
 * Binds EngineService for the whole app and keeps the observers, so screens can register before
 * the service is bound; they are handed to the service once it is.
 */
public class BackupHost implements ServiceConnection {
    private static final String LOG_TAG = BackupHost.class.getName();

    /**
     * The application context, so the binding does not depend on the screen or receiver whose
     * context built the host.
     */
    private final Context context;
    /**
     * Null before onServiceConnected and after onServiceDisconnected; getEngine, start and each
     * add or remove branch on it.
     */
    private EngineService engineService;
    /**
     * Holds bindService's result until onServiceConnected clears it, so repeated start calls
     * during a bind make one binding; a false result leaves it false, and the next start retries.
     */
    private boolean binding;

    /**
     * Weak lists: an observer with no other strong reference can drop out, so a caller that must
     * stay registered holds its own reference.
     */
    private final WeakListenerList applicationObservers = new WeakListenerList();
    private final WeakListenerList engineObservers = new WeakListenerList();
    private final WeakListenerList sessionObservers = new WeakListenerList();
    private final WeakListenerList backendConnectionListeners = new WeakListenerList();
    private final WeakListenerList passwordRequiredListeners = new WeakListenerList();
    private final WeakListenerList logOutObservers = new WeakListenerList();

    public BackupHost(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the service, which starts the engine. Once bound, the observers are told the current
     * states again, so a screen that comes back can route on them.
     */
    public void start() {
        // Already bound: nothing is bound again, and the observers only get the current states.
        if (engineService != null) {
            notifyCurrentStates();
        } else if (!binding) {
            binding = context.bindService(new Intent(context, EngineService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean isBound() {
        return engineService != null;
    }

    /**
     * Callers such as AlarmBackupReceiver catch this to call start and wait for the bind.
     */
    public EngineService getEngine() throws EngineNullException {
        if (engineService == null)
            throw new EngineNullException();
        return engineService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        LogUtils.d(LOG_TAG, "onServiceConnected");
        binding = false;
        engineService = ((EngineServiceBinder) binder).getService();
        // Observers registered before the bind reach the service here as whole lists; log-out
        // observers are added one at a time.
        engineService.addApplicationObservers(applicationObservers);
        engineService.addEngineObservers(engineObservers);
        engineService.addSessionObservers(sessionObservers);
        engineService.addBackendConnectionListeners(backendConnectionListeners);
        engineService.addPasswordRequiredListeners(passwordRequiredListeners);
        for (Object observer : logOutObservers)
            engineService.addLogOutObserver((LogOutObserver) observer);
        // This runs after registration, so observers that joined before the bind get the states
        // they missed, e.g. an engine already Idle.
        notifyCurrentStates();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.d(LOG_TAG, "onServiceDisconnected");
        // Only the reference goes; the lists stay, so the next onServiceConnected hands them to
        // the service again.
        engineService = null;
    }

    /**
     * Called only with engineService set. Application and engine observers get a replay; the other
     * four lists get none.
     */
    private void notifyCurrentStates() {
        for (Object observer : applicationObservers)
            ((ApplicationObserver) observer).onStateChanged(engineService.getApplicationState());
        for (Object observer : engineObservers)
            ((EngineObserver) observer).onStateChanged(engineService.getEngineState());
    }

    /**
     * While bound, the observer sits in the local list and in the service, so it carries over to a
     * later rebind.
     */
    public void addObserver(ApplicationObserver observer) {
        applicationObservers.register(observer);
        if (engineService != null)
            engineService.addApplicationObserver(observer);
    }

    /**
     * Taken out of both, so no later onServiceConnected hands it back to the service.
     */
    public void removeObserver(ApplicationObserver observer) {
        applicationObservers.unregister(observer);
        if (engineService != null)
            engineService.removeApplicationObserver(observer);
    }

    public void addObserver(EngineObserver observer) {
        engineObservers.register(observer);
        if (engineService != null)
            engineService.addEngineObserver(observer);
    }

    public void removeObserver(EngineObserver observer) {
        engineObservers.unregister(observer);
        if (engineService != null)
            engineService.removeEngineObserver(observer);
    }

    public void addObserver(SessionObserver observer) {
        sessionObservers.register(observer);
        if (engineService != null)
            engineService.addSessionObserver(observer);
    }

    public void removeObserver(SessionObserver observer) {
        sessionObservers.unregister(observer);
        if (engineService != null)
            engineService.removeSessionObserver(observer);
    }

    public void addObserver(BackendConnectionStateChanged listener) {
        backendConnectionListeners.register(listener);
        if (engineService != null)
            engineService.addBackendConnectionListener(listener);
    }

    public void removeObserver(BackendConnectionStateChanged listener) {
        backendConnectionListeners.unregister(listener);
        if (engineService != null)
            engineService.removeBackendConnectionListener(listener);
    }

    public void addObserver(PasswordRequiredListener listener) {
        passwordRequiredListeners.register(listener);
        if (engineService != null)
            engineService.addPasswordRequiredListener(listener);
    }

    public void removeObserver(PasswordRequiredListener listener) {
        passwordRequiredListeners.unregister(listener);
        if (engineService != null)
            engineService.removePasswordRequiredListener(listener);
    }

    /**
     * Same pairing as the other kinds; only the hand-over in onServiceConnected differs.
     */
    public void addObserver(LogOutObserver observer) {
        logOutObservers.register(observer);
        if (engineService != null)
            engineService.addLogOutObserver(observer);
    }

    public void removeObserver(LogOutObserver observer) {
        logOutObservers.unregister(observer);
        if (engineService != null)
            engineService.removeLogOutObserver(observer);
    }
}
