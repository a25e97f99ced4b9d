package com.ralrorel.standin;

import android.os.Handler;
import android.os.Looper;

import com.ralrorel.engine.Device;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.NativeSessionObserver.SessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the native backup engine and the servers it talks to (the cloud account service
 * and storage, a computer's backup service). Everything lives under one folder of this machine,
 * named by the system property "standin.store" (default target/standin-store):
 * <pre>
 * accounts.json                cloud accounts: {"email": "password", ...}
 * state.json                   who is signed in: {"login", "computer" (address, for a computer)}
 * cloud/&lt;email&gt;/           a cloud account's storage
 * computer/&lt;address&gt;/      a computer's backup service storage
 *   settings.json              {"protections": [ProviderItem names], "password": for the next archive}
 *   &lt;archive id&gt;/archive.json {"id", "name", "deviceId", "platform", "kind": "mobile"|"desktop",
 *                               "lastBackup" (ms), "password" (null when not encrypted)}
 *   &lt;archive id&gt;/...         the data, see DeviceArchiver
 * </pre>
 * A mobile device's archive id is its device id. Reports reach the engine's observer through the
 * main looper, as the native engine's thread would post them.
 */
public class StandInEngine {
    private static StandInEngine instance;

    public static synchronized StandInEngine get() {
        if (instance == null)
            instance = new StandInEngine(new File(System.getProperty("standin.store", "target/standin-store")).getAbsoluteFile());
        return instance;
    }

    /**
     * Forgets the engine of the last run, as a new process would; the store stays.
     */
    public static synchronized void reset() {
        instance = null;
    }

    final File store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeApplicationObserver applicationObserver;
    private NativeEngineObserver engineObserver;
    private NativeSessionObserver sessionObserver;
    private ApplicationState.Value applicationState = ApplicationState.Value.SignedOut;
    private EngineState.Value engineState = EngineState.Value.Stopped;
    private SessionState.Value sessionState = SessionState.Value.Idle;
    private SessionProgress progress = new SessionProgress(0, 0);
    private String pendingArchivePassword;
    private boolean canceled;

    StandInEngine(File store) {
        this.store = store;
        store.mkdirs();
    }

    // ---- files

    static JSONObject readJson(File file) {
        try {
            return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable " + file, e);
        }
    }

    static void writeJson(File file, JSONObject json) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unwritable " + file, e);
        }
    }

    private JSONObject state() {
        return readJson(new File(store, "state.json"));
    }

    /**
     * The signed-in destination's folder, or null while signed out.
     */
    public File destination() {
        JSONObject state = state();
        String login = state.optString("login", null);
        if (login == null)
            return null;
        String computer = state.optString("computer", null);
        return computer != null ? new File(store, "computer/" + safe(computer)) : new File(store, "cloud/" + safe(login));
    }

    static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9@._-]", "_");
    }

    /**
     * The archives of the signed-in destination, each a folder with its archive.json.
     */
    public List<File> archives() {
        List<File> archives = new ArrayList<>();
        File destination = destination();
        File[] children = destination == null ? null : destination.listFiles();
        if (children != null)
            for (File child : children)
                if (new File(child, "archive.json").exists())
                    archives.add(child);
        return archives;
    }

    /**
     * This device's archive folder in the signed-in destination (it may not exist yet).
     */
    public File deviceArchive() {
        File destination = destination();
        return destination == null ? null : new File(destination, Device.getInstance().GetID());
    }

    public static JSONObject archiveInfo(File archive) {
        return readJson(new File(archive, "archive.json"));
    }

    // ---- reports

    void setObserver(NativeApplicationObserver observer) {
        applicationObserver = observer;
    }

    private void post(Runnable report) {
        handler.post(report);
    }

    // The current states change as their reports are delivered, so an observer asking the
    // engine sees the state it was just told.

    void reportApplicationState(ApplicationState.Value value) {
        post(() -> {
            applicationState = value;
            engineObserver = applicationObserver.onStateChanged(new ApplicationState(value));
        });
    }

    void reportEngineState(EngineState.Value value) {
        post(() -> {
            engineState = value;
            fillInitialSetupDetails();
            if (engineObserver != null)
                sessionObserver = engineObserver.OnStateChanged(new EngineState(value));
        });
    }

    void reportSessionState(SessionState.Value value) {
        post(() -> {
            sessionState = value;
            if (sessionObserver != null)
                sessionObserver.OnStateChanged(new SessionState(value));
        });
    }

    void reportProgress(long done, long total) {
        SessionProgress current = new SessionProgress(done, total);
        post(() -> {
            progress = current;
            if (sessionObserver != null)
                sessionObserver.OnProgress(current);
        });
    }

    public ApplicationState.Value getApplicationState() {
        return applicationState;
    }

    public EngineState.Value getEngineState() {
        fillInitialSetupDetails();
        return engineState;
    }

    /**
     * Recovery is possible while the destination holds archives to recover from.
     */
    private void fillInitialSetupDetails() {
        if (engineState == EngineState.Value.InitialSetup)
            EngineState.InitialSetupDetails.IsRecoveryPossible = !archives().isEmpty();
    }

    public SessionState.Value getSessionState() {
        return sessionState;
    }

    public SessionProgress getProgress() {
        return progress;
    }

    // ---- start and accounts

    void start() {
        if (destination() == null) {
            reportApplicationState(ApplicationState.Value.SignedOut);
            reportEngineState(EngineState.Value.Stopped);
        } else {
            reportSignedIn();
        }
    }

    private void reportSignedIn() {
        reportApplicationState(ApplicationState.Value.SignedIn);
        reportEngineState(archiveExists() ? EngineState.Value.Idle : EngineState.Value.InitialSetup);
    }

    private JSONObject accounts() {
        return readJson(new File(store, "accounts.json"));
    }

    void signIn(Credentials credentials) {
        reportApplicationState(ApplicationState.Value.SigningIn);
        String password = accounts().optString(credentials.getLogin(), null);
        if (password != null && password.equals(credentials.getPassword())) {
            saveState(credentials.getLogin(), null);
            reportSignedIn();
        } else {
            reportApplicationState(ApplicationState.Value.SignInFailed);
        }
    }

    /**
     * A new account is kept and signed in; an email that has an account already fails.
     */
    void signUp(Credentials credentials) {
        JSONObject accounts = accounts();
        if (accounts.has(credentials.getLogin())) {
            reportApplicationState(ApplicationState.Value.SignInFailed);
            return;
        }
        try {
            accounts.put(credentials.getLogin(), credentials.getPassword());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        writeJson(new File(store, "accounts.json"), accounts);
        saveState(credentials.getLogin(), null);
        reportSignedIn();
    }

    boolean hasAccount(String login) {
        return accounts().has(login);
    }

    /**
     * The computer's backup service stand-in accepts a sign-in whose fields are all filled.
     */
    void signInBackend(Credentials credentials, BackendEntryPoint entryPoint) {
        reportApplicationState(ApplicationState.Value.SigningIn);
        if (isFilled(credentials.getLogin()) && isFilled(credentials.getPassword()) && entryPoint != null && isFilled(entryPoint.getAddress())) {
            saveState(credentials.getLogin(), entryPoint);
            reportSignedIn();
        } else {
            reportApplicationState(ApplicationState.Value.SignInFailed);
        }
    }

    private static boolean isFilled(String value) {
        return value != null && !value.trim().isEmpty();
    }

    void signOut() {
        new File(store, "state.json").delete();
        reportApplicationState(ApplicationState.Value.SignedOut);
        reportEngineState(EngineState.Value.Stopped);
    }

    private void saveState(String login, BackendEntryPoint entryPoint) {
        JSONObject state = new JSONObject();
        try {
            state.put("login", login);
            if (entryPoint != null) {
                state.put("computer", entryPoint.getAddress());
                state.put("type", entryPoint.getType().name());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        writeJson(new File(store, "state.json"), state);
    }

    String getLogin() {
        return state().optString("login", null);
    }

    /**
     * The entry point of the computer signed in to, or null for the cloud or while signed out.
     */
    BackendEntryPoint getBackendEntryPoint() {
        JSONObject state = state();
        String computer = state.optString("computer", null);
        if (computer == null)
            return null;
        return new BackendEntryPoint(computer, BackendEntryPoint.BackendEntryPointType.valueOf(state.optString("type")), true, false);
    }

    // ---- settings and archive

    private File settingsFile() {
        return new File(destination(), "settings.json");
    }

    public Set<ProviderItem> getProtections() {
        Set<ProviderItem> protections = EnumSet.noneOf(ProviderItem.class);
        if (destination() == null)
            return protections;
        JSONArray names = readJson(settingsFile()).optJSONArray("protections");
        if (names == null)
            return ProviderItem.GetSupportedItems();
        for (int i = 0; i < names.length(); i++)
            protections.add(ProviderItem.valueOf(names.optString(i)));
        return protections;
    }

    public void setProtections(Set<ProviderItem> protections) {
        JSONObject settings = readJson(settingsFile());
        JSONArray names = new JSONArray();
        for (ProviderItem item : protections)
            names.put(item.name());
        try {
            settings.put("protections", names);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        writeJson(settingsFile(), settings);
    }

    public boolean archiveExists() {
        File archive = deviceArchive();
        return archive != null && new File(archive, "archive.json").exists();
    }

    public boolean isPasswordRequired() {
        return archiveExists() && !archiveInfo(deviceArchive()).isNull("password");
    }

    /**
     * Before the first backup the password waits for the archive it creates; after, it
     * encrypts the archive that exists.
     */
    void setArchivePassword(String password) {
        if (archiveExists()) {
            JSONObject info = archiveInfo(deviceArchive());
            try {
                info.put("password", password);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            writeJson(new File(deviceArchive(), "archive.json"), info);
        } else {
            pendingArchivePassword = password;
        }
    }

    public Date getLastBackupTime() {
        return archiveExists() ? new Date(archiveInfo(deviceArchive()).optLong("lastBackup")) : null;
    }

    /**
     * Backups run once a day after the last one.
     */
    public Date getNextBackupTime() {
        Date last = getLastBackupTime();
        return last == null ? null : new Date(last.getTime() + 24L * 60 * 60 * 1000);
    }

    // ---- backup

    /**
     * True from the start of a backup, restore or analysis until its last report is queued.
     */
    private boolean busy;

    void runBackup() {
        if (destination() == null || busy)
            return;
        busy = true;
        canceled = false;
        reportEngineState(EngineState.Value.BackingUp);
        reportSessionState(SessionState.Value.Connecting);
        post(this::backUp);
    }

    private void backUp() {
        File archive = deviceArchive();
        if (!canceled)
            reportSessionState(SessionState.Value.Active);
        Consumer<SessionState.Value> end = result -> {
            if (result == SessionState.Value.Completed)
                result = saveArchiveInfo(archive, total);
            busy = false;
            reportSessionState(result);
            reportEngineState(result == SessionState.Value.Canceled && !archiveExists()
                    ? EngineState.Value.InitialSetup : EngineState.Value.Idle);
        };
        try {
            runSteps(DeviceArchiver.backup(archive, getProtections()), end);
        } catch (IOException | JSONException | RuntimeException e) {
            end.accept(SessionState.Value.Error);
        }
    }

    /** Time the engine spends on each item it backs up or restores, on the device's clock. */
    static final long ITEM_MILLIS = 1000;

    /** The items of the run under way. */
    private int total;

    /**
     * Runs the steps one after another through the main looper, each followed by the device's
     * time for its items, reporting the progress item by item; then tells end how the run ended:
     * Completed, Canceled or Error.
     */
    private void runSteps(List<DeviceArchiver.Step> steps, Consumer<SessionState.Value> end) {
        total = 0;
        for (DeviceArchiver.Step step : steps)
            total += step.items;
        runSteps(steps.iterator(), 0, end);
    }

    private void runSteps(Iterator<DeviceArchiver.Step> steps, int done, Consumer<SessionState.Value> end) {
        if (canceled || !steps.hasNext()) {
            end.accept(canceled ? SessionState.Value.Canceled : SessionState.Value.Completed);
            return;
        }
        DeviceArchiver.Step step = steps.next();
        try {
            step.work.run();
        } catch (IOException | JSONException | RuntimeException e) {
            end.accept(SessionState.Value.Error);
            return;
        }
        for (int item = 1; item <= step.items; item++) {
            int reached = done + item;
            handler.postDelayed(() -> reportProgress(reached, total), item * ITEM_MILLIS);
        }
        handler.postDelayed(() -> runSteps(steps, done + step.items, end), step.items * ITEM_MILLIS);
    }

    /** Writes this device's archive.json after a backup of the items; Completed, or Error when it can't. */
    private SessionState.Value saveArchiveInfo(File archive, int items) {
        try {
            JSONObject info = archiveExists() ? archiveInfo(archive) : new JSONObject();
            info.put("id", archive.getName());
            info.put("name", Device.getInstance().GetDisplayName());
            info.put("deviceId", Device.getInstance().GetID());
            info.put("platform", "Android");
            info.put("kind", "mobile");
            info.put("lastBackup", System.currentTimeMillis());
            info.put("items", items);
            if (!info.has("password"))
                info.put("password", pendingArchivePassword == null ? JSONObject.NULL : pendingArchivePassword);
            pendingArchivePassword = null;
            writeJson(new File(archive, "archive.json"), info);
            return SessionState.Value.Completed;
        } catch (JSONException | RuntimeException e) {
            return SessionState.Value.Error;
        }
    }

    void cancel() {
        canceled = true;
    }

    // ---- answers, archives, the other calls

    /**
     * Answers of asynchronous calls come through the main looper too.
     */
    void postAnswer(Runnable answer) {
        post(answer);
    }

    private final Map<String, String> browsePasswords = new HashMap<>();

    /**
     * Archive passwords given while browsing, by archive id.
     */
    public Map<String, String> browsePasswords() {
        return browsePasswords;
    }

    void clearBrowsePasswords() {
        browsePasswords.clear();
    }

    public boolean isEncrypted() {
        return isPasswordRequired() || pendingArchivePassword != null;
    }

    /**
     * Deletes an archive folder of the signed-in destination; nothing outside it.
     */
    boolean deleteArchive(File archive) {
        File destination = destination();
        if (destination == null || !destination.equals(archive.getAbsoluteFile().getParentFile()) || !new File(archive, "archive.json").exists())
            return false;
        deleteTree(archive);
        if (archive.equals(deviceArchive()))
            reportEngineState(EngineState.Value.InitialSetup);
        return true;
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }

    /**
     * Writes the reader's part of its archive back into the device, then reports Idle (which
     * also ends the service's restore notification and wake lock).
     */
    void runRestore(com.ralrorel.engine.DeviceReader deviceReader) {
        if (destination() == null || busy)
            return;
        busy = true;
        canceled = false;
        DeviceSelection selection = DeviceSelection.of(deviceReader);
        reportEngineState(EngineState.Value.Restoring);
        reportSessionState(SessionState.Value.Connecting);
        Consumer<SessionState.Value> end = result -> {
            busy = false;
            reportSessionState(result);
            reportEngineState(EngineState.Value.Idle);
        };
        post(() -> {
            reportSessionState(SessionState.Value.Active);
            try {
                runSteps(DeviceArchiver.restore(selection.archive, selection.categories, selection.selection), end);
            } catch (IOException | JSONException | RuntimeException e) {
                end.accept(SessionState.Value.Error);
            }
        });
    }

    /**
     * Runs the backup again after it was canceled or failed.
     */
    void resume() {
        if (sessionState == SessionState.Value.Canceled || sessionState == SessionState.Value.Error)
            runBackup();
    }

    private com.ralrorel.engine.Analysis lastAnalysis;

    /**
     * Counts what the device holds of each protected kind, through the app's providers.
     */
    void analyse() {
        if (destination() == null || busy)
            return;
        busy = true;
        reportEngineState(EngineState.Value.Analysing);
        post(() -> {
            Map<ProviderItem, Integer> counts = new HashMap<>();
            try {
                Device device = Device.getInstance();
                for (ProviderItem item : getProtections()) {
                    if (item == ProviderItem.CONTACTS)
                        counts.put(item, device.CreateContactProvider().readAll().size());
                    else if (item == ProviderItem.CALENDARS)
                        counts.put(item, device.CreateCalendarProvider().readAll().size());
                    else if (item == ProviderItem.MESSAGES)
                        counts.put(item, device.CreateMessageProvider().readAll().size());
                    else if (item == ProviderItem.PHOTOS || item == ProviderItem.VIDEOS)
                        counts.put(item, device.CreateMediaProvider().readAll(item).size());
                }
                lastAnalysis = new com.ralrorel.engine.Analysis(new Date(), counts);
            } catch (JSONException | RuntimeException e) {
                reportSessionState(SessionState.Value.Error);
            }
            busy = false;
            reportEngineState(EngineState.Value.Idle);
        });
    }

    com.ralrorel.engine.Analysis getLastAnalysis() {
        return lastAnalysis;
    }

    void setContinuousBackup(boolean on) {
        JSONObject settings = readJson(settingsFile());
        try {
            settings.put("continuous", on);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        writeJson(settingsFile(), settings);
    }

    /**
     * Keeps the comment, and a copy of the file, under feedback/ in the store.
     */
    boolean keepFeedback(String comment, File file) {
        File folder = new File(store, "feedback/" + System.currentTimeMillis());
        folder.mkdirs();
        JSONObject feedback = new JSONObject();
        try {
            feedback.put("login", getLogin());
            feedback.put("comment", comment);
            if (file != null) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
                feedback.put("file", file.getName());
            }
        } catch (IOException | JSONException e) {
            return false;
        }
        writeJson(new File(folder, "feedback.json"), feedback);
        return true;
    }

    /**
     * The account's usage: its login, its archives and the bytes they take.
     */
    String getAccountInfo() {
        File destination = destination();
        if (destination == null)
            return null;
        JSONObject info = new JSONObject();
        try {
            info.put("login", getLogin());
            info.put("archives", archives().size());
            info.put("usedBytes", size(destination));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long total = 0;
        for (File child : children)
            total += size(child);
        return total;
    }

    /**
     * A company account's info is kept in company.json of its storage; other accounts have none.
     */
    String getCompanyInfo() {
        File destination = destination();
        File company = destination == null ? null : new File(destination, "company.json");
        return company != null && company.exists() ? readJson(company).toString() : null;
    }

    com.ralrorel.engine.LoginInfo getLoginInfo() {
        String login = getLogin();
        if (login == null)
            return null;
        BackendEntryPoint entryPoint = getBackendEntryPoint();
        return new com.ralrorel.engine.LoginInfo(login, entryPoint != null ? entryPoint.getAddress() : "cloud");
    }

    /**
     * What the app adds to its own requests to the storage: who asks.
     */
    Map<String, String> getAdditionalHeaders() {
        Map<String, String> headers = new HashMap<>();
        String login = getLogin();
        if (login != null)
            headers.put("X-Login", login);
        return headers;
    }

    // ---- handles of the native objects handed to Java

    private static final Map<Long, Object> handles = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long handle(Object object) {
        long handle = nextHandle++;
        handles.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T object(long handle) {
        return (T) handles.get(handle);
    }
}
