/*
 * Exposes the native backup engine to Java: the constructor creates the native engine with the
 * EngineService as its application observer and keeps the returned handle. Native methods then
 * drive sign-in, backup, restore, analysis and settings through that handle. Results the engine
 * produces later reach callers through FutureCallback or Settings.FeedbackCallback instead of
 * return values, and Dispose releases the native engine.
 */
package com.ralrorel.engine;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver.SessionState;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Java wrapper around the native backup engine. The engine reports to the observer it was
 * created with: application state first, whose answer observes the engine state, whose answer
 * observes the session.
 */
public class NativeEngine extends NativeObject implements Network.ReachabilityInspector {
    private static final long serialVersionUID = 1L;

    /**
     * Receives the result of an asynchronous engine call.
     */
    public interface FutureCallback {
        /**
         * The result is typed only as Object, so the receiver must know which call it answers in
         * order to read it.
         */
        void done(Object result);
    }

    public NativeEngine(EngineService service) {
        // Create is static because it runs before super; the service it receives becomes the
        // observer the engine reports to, and its returned handle becomes pointer.
        super(Create(service));
    }

    private static native long Create(NativeApplicationObserver observer);

    private native void NativeDispose();

    @Override
    public void Dispose() {
        // The final pointer field is not cleared here, so no native method may be called after
        // this.
        NativeDispose();
    }

    public native void Start();

    public native ApplicationState GetCurrentApplicationState();

    public native EngineState GetCurrentEngineState();

    public native SessionState GetCurrentSessionState();

    public native SessionProgress GetCurrentProgress();

    /**
     * Returns a raw native handle, not a NativeObject wrapper, so the caller must wrap it before
     * use.
     */
    public native long BrowseCloud();

    public native void cleanUpArchiveBrowsePasswords();

    public native Credentials GetCredentials();

    public native Settings GetSettings();

    public native Network GetNetwork();

    public native void SignIn(Credentials credentials);

    public native void SignInBackend(Credentials credentials, BackendEntryPoint backendEntryPoint);

    public native void SignUp(Credentials credentials, AccountOptions accountOptions);

    public native void SignOut();

    /**
     * The reset's outcome arrives later through callback, not as a return value.
     */
    public native void PasswordReset(String login, FutureCallback callback);

    public native void setArchivePassword(String password);

    public native boolean archiveExists();

    public native boolean isPasswordRequired();

    public native NativePasswordAgentHandler getPasswordAgent();

    public native NativeTaskHandlerBoolean deleteArchive(String archivePath);

    public native void RunBackup();

    /**
     * Restores only what the reader selects, as built by AndroidDeviceBrowser's Filter or
     * CreateFilteredDevice.
     */
    public native void RunRestore(DeviceReader deviceReader);

    public native void Resume();

    public native void Cancel();

    public native void Analyse();

    public native Analysis GetLastAnalysis();

    public native void SuspendContinuousBackup();

    public native void ResumeContinuousBackup();

    public native Date getLastBackupTime();

    public native Date getNextBackupTime();

    public native void SendFeedback(String comment, File file, Settings.FeedbackCallback callback);

    public native void GetCompanyInfo(FutureCallback callback);

    public native void GetAccountInfo(FutureCallback callback);

    public native LoginInfo GetLoginInfo();

    public native BackendEntryPoint getBackendEntryPoint();

    public native DeviceAcquiredController GetDeviceAcquiredController();

    public native Map getAdditionalHeaders();

    public native DiscoveryManager getDiscoveryManager();
}
