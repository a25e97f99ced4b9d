package com.ralrorel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralrorel.acronistrueimage.start.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the device a user holds: launches SplashActivity as the launcher would, lets the
 * main looper run, follows the screens the app opens and prints each screen reached with its
 * visible text. Input is typed in the system property app.do, steps separated by ';':
 * tap TEXT | hold TEXT (a long press; TEXT: a view's text, content description or id name) |
 * item N (the Nth row of a list or grid, from 0) | type FIELD TEXT (FIELD: a hint or view id name) | back (on the last screen
 * it closes the app) | menu TITLE | page N |
 * pull (pulls the refreshable list down) | scroll | scroll up (about a screen) | grant | deny (the permissions asked) | answer ok | answer cancel (another system screen the app
 * opened) | scan TEXT (a QR code of the text held in front of the camera) | notification TEXT (taps the notification with that
 * title, or its action with that text) | restart (closes every screen and opens the app again) | wait SECONDS; and on
 * the device itself, as its own apps would:
 * add contact NAME [PHONE] | add event TITLE | add sms ADDRESS TEXT | add photo NAME | add video NAME |
 * wipe (empties the device's stores) | device (counts what they hold). A screen is printed once
 * the app's background work is done, with the notifications showing. Run it with the README's
 * start command. While a dialog shows, the steps reach only into it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /** A screen on the back stack and the request code it was started for (-1: none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int request;

        Screen(ActivityController<? extends Activity> controller, int request) {
            this.controller = controller;
            this.request = request;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // a phone that a finger works is in touch mode: lists keep no selected row that pulls them back
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launch();
        settle();
        print();
        String steps = System.getProperty("app.do", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            System.out.println("> " + step);
            perform(step);
            settle();
            print();
        }
    }

    /** Opens the app from the launcher. */
    private void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, SplashActivity.class));
        stack.push(new Screen(open(SplashActivity.class, launch), -1));
    }

    /**
     * Starts a screen as the device does: its window shows and is laid out within the start,
     * before the main looper handles what was posted meanwhile.
     */
    private static ActivityController<? extends Activity> open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        Activity activity = screen.get();
        activity.getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "doTraversal");
        return screen.visible().topActivityResumed(true);
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    /**
     * Runs the looper until two seconds of device time pass with no screen opened or closed and
     * no background work of the app under way.
     */
    private void settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 4 && round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            boolean worked = awaitBackground();
            quiet = follow() || worked ? 0 : quiet + 1;
        }
    }

    /**
     * Waits (for up to five seconds) until the app's AsyncTasks and Picasso's loads are done,
     * delivering what they post to the main looper; true if any was under way.
     */
    private static boolean awaitBackground() throws InterruptedException {
        boolean worked = false;
        for (int i = 0; i < 500 && working(); i++) {
            worked = true;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return worked;
    }

    private static boolean working() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
            return true;
        // Picasso names a thread after the request it loads, and "Picasso-Idle" when done
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Picasso-") && !thread.getName().matches("Picasso-(Idle|Dispatcher|Stats|refQueue)"))
                return true;
        return false;
    }

    private boolean follow() throws Exception {
        // screens below the top that finished (finishAffinity, finish) leave the back stack
        for (java.util.Iterator<Screen> below = stack.iterator(); below.hasNext(); ) {
            Screen screen = below.next();
            if (screen != stack.peek() && screen.controller.get().isFinishing()) {
                screen.controller.destroy();
                below.remove();
            }
        }
        // with the app closed, only what starts it from outside (a notification) opens a screen
        Activity top = stack.isEmpty() ? null : top();
        if (top != null)
            reportSystemBars(top.getWindow().getDecorView());
        // the host records every start, for a result or not, for the app as a whole
        ShadowActivity.IntentForResult started = ReflectionHelpers.callInstanceMethod(
                shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "getNextStartedActivityForResult");
        Intent intent = started != null ? started.intent : null;
        if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            if (top != null) {
                if ((shadowOf(top).getResultCode() == 0) && (noHistory(top) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0))
                    top.finish();
                stack.peek().controller.pause().stop();
                if (top.isFinishing())
                    stack.pop().controller.destroy();
            }
            stack.push(new Screen(open(type, intent), started != null ? started.requestCode : -1));
            return true;
        } else if (intent != null) {
            System.out.println("(the app opened outside itself: " + intent + ")");
            if (started != null && started.requestCode >= 0)
                outside = started.intent;
        }
        if (top != null && top.isFinishing()) {
            int code = shadowOf(top).getResultCode();
            Intent data = shadowOf(top).getResultIntent();
            Screen finished = stack.pop();
            finished.controller.pause().stop().destroy();
            // the app's last screen closed: the phone shows its home screen
            if (stack.isEmpty())
                return true;
            int request = finished.request;
            ActivityController<? extends Activity> previous = stack.peek().controller;
            if (request >= 0)
                shadowOf(previous.get()).receiveResult(finished.controller.getIntent(), code, data);
            previous.restart().start().resume();
            return true;
        }
        return false;
    }

    private View barsWindow;
    private int barsShown;

    /** The system tells a window when its system bars show or hide, which the host leaves undone. */
    private void reportSystemBars(View window) {
        int bars = window.getSystemUiVisibility();
        if (window != barsWindow || bars != barsShown)
            window.dispatchSystemUiVisibilityChanged(bars);
        barsWindow = window;
        barsShown = bars;
    }

    private boolean noHistory(Activity activity) throws PackageManager.NameNotFoundException {
        ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        return (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
    }

    private void perform(String step) {
        String[] words = step.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (stack.isEmpty() && !java.util.Arrays.asList("notification", "restart", "add", "wipe", "device", "wait").contains(words[0])) {
            System.out.println("(the app is closed: restart opens it)");
            return;
        }
        switch (words[0]) {
            case "tap":
                tap(rest, false);
                break;
            case "hold":
                tap(rest, true);
                break;
            case "item":
                int position = Integer.parseInt(rest.trim());
                View row = row(reach(), position);
                if (row == null || (row.getParent() instanceof AdapterView
                        ? !((android.widget.ListAdapter) ((AdapterView<?>) row.getParent()).getAdapter()).isEnabled(position) : !row.isClickable()))
                    System.out.println("(no item " + position + ")");
                else if (!row.isClickable() && row.getParent() instanceof AdapterView)
                    ((AdapterView<?>) row.getParent()).performItemClick(row, position, ((AdapterView<?>) row.getParent()).getItemIdAtPosition(position));
                else
                    row.performClick();
                break;
            case "type":
                // the field is the longest run of first words that names one (hints have spaces)
                String[] parts = rest.split("\\s+");
                View field = null;
                int named = parts.length;
                for (; named > 0 && !(field instanceof EditText); named--)
                    field = findField(String.join(" ", java.util.Arrays.copyOf(parts, named)));
                if (field instanceof EditText) {
                    // a keyboard replaces the focused field's text through its input connection
                    field.requestFocus();
                    android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
                    keyboard.setSelection(0, ((EditText) field).length());
                    keyboard.commitText(String.join(" ", java.util.Arrays.copyOfRange(parts, named + 1, parts.length)), 1);
                } else
                    System.out.println("(no field in '" + rest + "')");
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null)
                    dialog.onBackPressed();
                else
                    top().onBackPressed();
                break;
            case "menu":
                Menu menu = shadowOf(top()).getOptionsMenu();
                for (int i = 0; menu != null && i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (rest.equalsIgnoreCase(String.valueOf(item.getTitle())))
                        top().onOptionsItemSelected(item);
                }
                break;
            case "page":
                View pager = findById(reach(), "pager");
                if (pager instanceof android.support.v4.view.ViewPager)
                    ((android.support.v4.view.ViewPager) pager).setCurrentItem(Integer.parseInt(rest.trim()));
                break;
            case "scan":
                showToCamera(rest.trim());
                break;
            case "pull":
                pull(reach());
                break;
            case "scroll":
                if (!scroll(reach(), rest.trim().equals("up") ? -1 : 1))
                    System.out.println("(nothing to scroll)");
                break;
            case "notification":
                tapNotification(rest.trim());
                break;
            case "restart":
                while (!stack.isEmpty())
                    stack.pop().controller.pause().stop().destroy();
                launch();
                break;
            case "answer":
                answerOutside(rest.trim().equalsIgnoreCase("ok"));
                break;
            case "grant":
            case "deny":
                answerPermissions(words[0].equals("grant"));
                break;
            case "add":
                Device.add(app, rest);
                break;
            case "wipe":
                Device.wipe(app);
                break;
            case "device":
                System.out.println("   [device] " + Device.count(app));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest.trim())));
                break;
            default:
                System.out.println("(unknown step)");
        }
    }

    /**
     * Holds a QR code of the text in front of the camera: the next preview frame of the camera a
     * screen of the app has open shows it.
     */
    private void showToCamera(String text) {
        try {
            for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) top()).getSupportFragmentManager().getFragments())
                for (java.lang.reflect.Field field : fragment.getClass().getDeclaredFields())
                    if (field.getType() == android.hardware.Camera.class) {
                        field.setAccessible(true);
                        android.hardware.Camera camera = (android.hardware.Camera) field.get(fragment);
                        if (camera != null) {
                            shadowOf(camera).invokePreviewCallback(qrFrame(text));
                            return;
                        }
                    }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("(no camera is open)");
    }

    /**
     * A camera preview frame (NV21, 640x480) showing the QR code of the text.
     */
    public static byte[] qrFrame(String text) throws com.google.zxing.WriterException {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                if (code.get(x, y))
                    frame[(y + 40) * 640 + x + 120] = 0;
        return frame;
    }

    /** A system screen the app opened for a result, waiting for the user's answer. */
    private Intent outside;

    /**
     * The user answers the system screen: OK or cancel. Agreeing to become the default SMS app
     * makes this app the default one.
     */
    private void answerOutside(boolean ok) {
        if (outside == null) {
            System.out.println("(no system screen is waiting)");
            return;
        }
        if (ok && "android.provider.Telephony.ACTION_CHANGE_DEFAULT".equals(outside.getAction()))
            org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(outside.getStringExtra("package"));
        stack.peek().controller.pause();
        shadowOf(top()).receiveResult(outside, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        stack.peek().controller.resume();
        outside = null;
    }

    private void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null) {
            System.out.println("(no permission was asked)");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        // the system's permission screen closes: its answer comes as the result the app asked for, then the screen resumes
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        stack.peek().controller.pause();
        ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                ReflectionHelpers.ClassParameter.from(String.class, "permissions"));
        stack.peek().controller.resume();
    }

    /** The dialog showing over the top screen, if any: the system removes a dialog whose screen has closed. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity))
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && owner == top() ? dialog : null;
    }

    /** What a finger reaches: the dialog showing, else the screen. */
    private View reach() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
    }

    /**
     * Taps (or holds) a text: a clickable view showing it first, else the list row or clickable
     * view that holds it. With no view showing the text, a view of that content description or
     * id name.
     */
    private void tap(String text, boolean hold) {
        List<View> matches = new ArrayList<>();
        collect(reach(), text, matches);
        if (matches.isEmpty()) {
            collectNamed(reach(), text, matches);
            // a view that takes touches rather than clicks gets a finger's touch
            if (!matches.isEmpty() && !hold && !matches.get(0).isClickable()) {
                touch(matches.get(0));
                return;
            }
        }
        for (View match : matches)
            if (hold ? match.isLongClickable() : match.isClickable()) {
                if (hold)
                    match.performLongClick();
                else
                    match.performClick();
                return;
            }
        for (View match : matches) {
            View holder = match;
            while (holder.getParent() instanceof View) {
                View parent = (View) holder.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(holder);
                    if (hold)
                        list.getOnItemLongClickListener().onItemLongClick(list, holder, position, list.getItemIdAtPosition(position));
                    else
                        list.performItemClick(holder, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (hold ? holder.isLongClickable() : holder.isClickable()) {
                    if (hold)
                        holder.performLongClick();
                    else
                        holder.performClick();
                    return;
                }
                holder = parent;
            }
        }
        System.out.println("(nothing to " + (hold ? "hold" : "tap") + " called '" + text + "')");
    }

    private static void collect(View view, String text, List<View> matches) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim()))
            matches.add(view);
        if (view instanceof ViewGroup)
            for (int i = firstShown((ViewGroup) view); i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text, matches);
    }

    private static void collectNamed(View view, String name, List<View> matches) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (name.equalsIgnoreCase(String.valueOf(view.getContentDescription())) || name.equals(idName(view)))
            matches.add(view);
        if (view instanceof ViewGroup)
            for (int i = firstShown((ViewGroup) view); i < ((ViewGroup) view).getChildCount(); i++)
                collectNamed(((ViewGroup) view).getChildAt(i), name, matches);
    }

    /**
     * A finger's tap on a view, a third of the way down its middle (clear of controls centred over
     * it): the window hands it to whichever views take it there.
     */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 3f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String idName(View view) {
        try {
            // ids the code sets (no package in their top byte) are no resource's: they have no name
            return view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Pulls the first refreshable list on screen down, as a finger would: its spinner slides in
     * (the host draws no animation, so it is ended here) and the list refreshes.
     */
    private static void pull(View view) {
        if (view instanceof android.support.v4.widget.SwipeRefreshLayout && view.isEnabled()) {
            ReflectionHelpers.callInstanceMethod(view, "setRefreshing",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            ((android.view.animation.Animation.AnimationListener) ReflectionHelpers.getField(view, "mRefreshListener")).onAnimationEnd(null);
            return;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                pull(((ViewGroup) view).getChildAt(i));
    }

    /**
     * Scrolls the first list or view on screen that scrolls that way (1 down, -1 up) by about its
     * height, as a finger's swipe would; false if none does.
     */
    private static boolean scroll(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view.canScrollVertically(direction)) {
            int by = direction * view.getHeight() * 4 / 5;
            if (view instanceof android.widget.AbsListView)
                ((android.widget.AbsListView) view).scrollListBy(by);
            else
                view.scrollBy(0, by);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (scroll(((ViewGroup) view).getChildAt(i), direction))
                return true;
        return false;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification of that title, or the action of that text of a notification: its intent is sent as the system would. */
    private void tapNotification(String text) {
        try {
            for (Notification notification : notifications()) {
                if (text.equalsIgnoreCase(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    notification.contentIntent.send();
                    return;
                }
                for (int i = 0; notification.actions != null && i < notification.actions.length; i++)
                    if (text.equalsIgnoreCase(String.valueOf(notification.actions[i].title))) {
                        notification.actions[i].actionIntent.send();
                        return;
                    }
            }
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("(no notification called '" + text + "')");
    }

    /** The row at a position of the first list or grid on screen whose rows tap themselves. */
    private static View row(View view, int position) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView.ViewHolder holder =
                    ((android.support.v7.widget.RecyclerView) view).findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            return list.getChildAt(position - list.getFirstVisiblePosition());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), position);
                if (found != null)
                    return found;
            }
        return null;
    }

    private View findField(String name) {
        View byId = findById(reach(), name);
        return byId != null ? byId : findByHint(reach(), name);
    }

    private static View findById(View view, String name) {
        if (view.getVisibility() == View.VISIBLE && name.equals(idName(view)))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findById(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View findByHint(View view, String hint) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE
                && ((EditText) view).getHint() != null && hint.equalsIgnoreCase(((EditText) view).getHint().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void print() {
        if (stack.isEmpty())
            System.out.println("== (the app is closed: the phone's home screen shows)");
        else
            printScreen();
        for (Notification notification : notifications()) {
            StringBuilder actions = new StringBuilder();
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++)
                actions.append(i > 0 ? ", " : " (").append(notification.actions[i].title).append(i == notification.actions.length - 1 ? ")" : "");
            System.out.println("   [notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + (notification.extras.getCharSequence(Notification.EXTRA_TEXT) != null ? ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) : "") + actions);
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private void printScreen() {
        System.out.println("== " + top().getClass().getSimpleName());
        if (dialog() != null) {
            System.out.println("   [dialog]");
            text(reach(), "   ");
            System.out.println("   [behind it]");
        }
        text(top().getWindow().getDecorView(), "   ");
        Menu menu = shadowOf(top()).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; menu != null && i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                items.append(items.length() > 0 ? " | " : "").append(menu.getItem(i).getTitle());
        if (items.length() > 0)
            System.out.println("   [menu] " + items);
    }

    private static void text(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[" + (edit.getHint() == null ? "field" : edit.getHint()) + ": " + edit.getText() + "]"
                    + (edit.getError() != null ? " ! " + edit.getError() : ""));
        } else if (view instanceof android.widget.RadioButton && ((TextView) view).length() == 0) {
            System.out.println(indent + (((android.widget.RadioButton) view).isChecked() ? "(*)" : "( )"));
        } else if (view instanceof android.widget.CompoundButton) {
            System.out.println(indent + (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(indent + (view.isClickable() ? "(" + text + ")" : text));
        } else if (view.isClickable() && view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            System.out.println(indent + "(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup)
            for (int i = firstShown((ViewGroup) view); i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // a pager shows only its current page
                if (!(view instanceof android.support.v4.view.ViewPager) || child.getLeft() == view.getScrollX())
                    text(child, indent);
            }
    }

    /** The first child of a frame that shows: a later one that covers the whole frame hides those before it. */
    private static int firstShown(ViewGroup group) {
        if (group instanceof android.widget.FrameLayout)
            for (int i = group.getChildCount() - 1; i > 0; i--)
                if (covers(group.getChildAt(i), group))
                    return i;
        return 0;
    }

    /** Whether a view, or a child of it of its size, paints a background over the whole area. */
    private static boolean covers(View view, View area) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() != area.getWidth() || view.getHeight() != area.getHeight())
            return false;
        if (view.getBackground() != null)
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (covers(((ViewGroup) view).getChildAt(i), area))
                return true;
        return false;
    }

    /** The device's own apps: put data into its stores, empty them, count them. */
    static class Device {
        private static final Uri[] STORES = {ContactsContract.RawContacts.CONTENT_URI, CalendarContract.Events.CONTENT_URI,
                Telephony.Sms.CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

        static void add(Application app, String what) {
            String[] words = what.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            ContentResolver resolver = app.getContentResolver();
            long now = System.currentTimeMillis();
            switch (words[0]) {
                case "contact": {
                    String[] parts = rest.split("\\s+(?=\\+?[0-9])", 2);
                    long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
                    insert(resolver, ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", parts[0]);
                    if (parts.length > 1)
                        insert(resolver, ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", parts[1], "data2", Phone.TYPE_MOBILE);
                    break;
                }
                case "event": {
                    long calendar;
                    try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
                        calendar = c.moveToFirst() ? c.getLong(0) : ContentUris.parseId(insert(resolver, CalendarContract.Calendars.CONTENT_URI,
                                "account_name", "device", "calendar_displayName", "Personal"));
                    }
                    insert(resolver, CalendarContract.Events.CONTENT_URI, "calendar_id", calendar, "title", rest, "dtstart", now, "dtend", now + 3600000L, "eventTimezone", "UTC");
                    break;
                }
                case "sms": {
                    String[] parts = rest.split("\\s+", 2);
                    insert(resolver, Telephony.Sms.CONTENT_URI, "address", parts[0], "body", parts.length > 1 ? parts[1] : "", "date", now, "type", 1, "read", 1);
                    break;
                }
                case "photo":
                case "video": {
                    boolean photo = words[0].equals("photo");
                    File file = new File(app.getExternalFilesDir(null), rest);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // a picture that shows: one solid colour, photos blue and videos orange
                        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                        picture.eraseColor(photo ? 0xFF3F7FBF : 0xFFE08030);
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                    insert(resolver, photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            "_data", file.getPath(), "_display_name", rest, "mime_type", photo ? "image/jpeg" : "video/mp4",
                            "_size", file.length(), "datetaken", now);
                    break;
                }
                default:
                    System.out.println("(add what? contact, event, sms, photo or video)");
            }
        }

        private static Uri insert(ContentResolver resolver, Uri uri, Object... pairs) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                if (value instanceof Long)
                    values.put((String) pairs[i], (Long) value);
                else if (value instanceof Integer)
                    values.put((String) pairs[i], (Integer) value);
                else
                    values.put((String) pairs[i], (String) value);
            }
            return resolver.insert(uri, values);
        }

        static void wipe(Application app) {
            for (Uri store : STORES)
                app.getContentResolver().delete(store, null, null);
            app.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        }

        static String count(Application app) {
            StringBuilder counts = new StringBuilder();
            for (Uri store : STORES)
                try (Cursor c = app.getContentResolver().query(store, null, null, null, null)) {
                    counts.append(store.getAuthority()).append('/').append(store.getLastPathSegment()).append('=').append(c.getCount()).append(' ');
                }
            return counts.toString().trim();
        }
    }
}
