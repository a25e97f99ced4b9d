/*
 * Routes each native call except NativeDispose, which does nothing, to the single StandInEngine
 * from StandInEngine.get(), so every instance shares its state and store. Create stores the
 * observer that later state reports go to. The handles handed to Settings, Network, the password
 * agent, the device-acquired controller and the discovery manager all map back to that same
 * engine. PasswordReset, deleteArchive, SendFeedback, GetCompanyInfo and GetAccountInfo work out
 * their answer at once but deliver it through postAnswer on the main looper, so a caller sees it
 * only after that looper runs. deleteArchive resolves a relative path against the signed-in
 * destination.
 */
package com.ralrorel.standin;

import com.ralrorel.engine.Analysis;
import com.ralrorel.engine.DeviceAcquiredController;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DiscoveryManager;
import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.NativeEngine.FutureCallback;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver.SessionState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Robolectric shadow standing in for the native engine library behind NativeEngine: each native
 * method is answered by the Java stand-in engine (StandInEngine).
 */
@Implements(NativeEngine.class)
public class ShadowNativeEngine {

    private static StandInEngine engine() {
        return StandInEngine.get();
    }

    @Implementation
    protected static long Create(NativeApplicationObserver observer) {
        engine().setObserver(observer);
        return StandInEngine.handle(engine());
    }

    @Implementation
    protected void NativeDispose() {
    }

    @Implementation
    protected void Start() {
        engine().start();
    }

    @Implementation
    protected ApplicationState GetCurrentApplicationState() {
        return new ApplicationState(engine().getApplicationState());
    }

    @Implementation
    protected EngineState GetCurrentEngineState() {
        return new EngineState(engine().getEngineState());
    }

    @Implementation
    protected SessionState GetCurrentSessionState() {
        return new SessionState(engine().getSessionState());
    }

    @Implementation
    protected SessionProgress GetCurrentProgress() {
        return engine().getProgress();
    }

    @Implementation
    protected long BrowseCloud() {
        return StandInEngine.handle(engine());
    }

    @Implementation
    protected void cleanUpArchiveBrowsePasswords() {
        engine().clearBrowsePasswords();
    }

    @Implementation
    protected Credentials GetCredentials() {
        return new Credentials(engine().getLogin(), null);
    }

    @Implementation
    protected Settings GetSettings() {
        return new Settings(StandInEngine.handle(engine()));
    }

    @Implementation
    protected Network GetNetwork() {
        return new Network(StandInEngine.handle(engine()));
    }

    @Implementation
    protected void SignIn(Credentials credentials) {
        engine().signIn(credentials);
    }

    @Implementation
    protected void SignInBackend(Credentials credentials, BackendEntryPoint backendEntryPoint) {
        engine().signInBackend(credentials, backendEntryPoint);
    }

    @Implementation
    protected void SignUp(Credentials credentials, AccountOptions accountOptions) {
        engine().signUp(credentials);
    }

    @Implementation
    protected void SignOut() {
        engine().signOut();
    }

    @Implementation
    protected void PasswordReset(String login, FutureCallback callback) {
        boolean known = engine().hasAccount(login);
        engine().postAnswer(() -> callback.done(known));
    }

    @Implementation
    protected void setArchivePassword(String password) {
        engine().setArchivePassword(password);
    }

    @Implementation
    protected boolean archiveExists() {
        return engine().archiveExists();
    }

    @Implementation
    protected boolean isPasswordRequired() {
        return engine().isPasswordRequired();
    }

    @Implementation
    protected NativePasswordAgentHandler getPasswordAgent() {
        return new NativePasswordAgentHandler(StandInEngine.handle(engine()));
    }

    @Implementation
    protected NativeTaskHandlerBoolean deleteArchive(String archivePath) {
        NativeTaskHandlerBoolean task = new NativeTaskHandlerBoolean();
        // a path, or an archive id within the signed-in destination
        File archive = new File(archivePath);
        if (!archive.isAbsolute() && engine().destination() != null)
            archive = new File(engine().destination(), archivePath);
        boolean deleted = engine().deleteArchive(archive);
        engine().postAnswer(() -> task.complete(deleted));
        return task;
    }

    @Implementation
    protected void RunBackup() {
        engine().runBackup();
    }

    @Implementation
    protected void RunRestore(DeviceReader deviceReader) {
        engine().runRestore(deviceReader);
    }

    @Implementation
    protected void Resume() {
        engine().resume();
    }

    @Implementation
    protected void Cancel() {
        engine().cancel();
    }

    @Implementation
    protected void Analyse() {
        engine().analyse();
    }

    @Implementation
    protected Analysis GetLastAnalysis() {
        return engine().getLastAnalysis();
    }

    @Implementation
    protected void SuspendContinuousBackup() {
        engine().setContinuousBackup(false);
    }

    @Implementation
    protected void ResumeContinuousBackup() {
        engine().setContinuousBackup(true);
    }

    @Implementation
    protected Date getLastBackupTime() {
        return engine().getLastBackupTime();
    }

    @Implementation
    protected Date getNextBackupTime() {
        return engine().getNextBackupTime();
    }

    @Implementation
    protected void SendFeedback(String comment, File file, Settings.FeedbackCallback callback) {
        boolean sent = engine().keepFeedback(comment, file);
        engine().postAnswer(() -> callback.onFeedbackSent(sent));
    }

    @Implementation
    protected void GetCompanyInfo(FutureCallback callback) {
        String info = engine().getCompanyInfo();
        engine().postAnswer(() -> callback.done(info));
    }

    @Implementation
    protected void GetAccountInfo(FutureCallback callback) {
        String info = engine().getAccountInfo();
        engine().postAnswer(() -> callback.done(info));
    }

    @Implementation
    protected LoginInfo GetLoginInfo() {
        return engine().getLoginInfo();
    }

    @Implementation
    protected BackendEntryPoint getBackendEntryPoint() {
        return engine().getBackendEntryPoint();
    }

    @Implementation
    protected DeviceAcquiredController GetDeviceAcquiredController() {
        return new DeviceAcquiredController(StandInEngine.handle(engine()));
    }

    @Implementation
    protected Map getAdditionalHeaders() {
        return engine().getAdditionalHeaders();
    }

    @Implementation
    protected DiscoveryManager getDiscoveryManager() {
        return new DiscoveryManager(StandInEngine.handle(engine()));
    }
}
