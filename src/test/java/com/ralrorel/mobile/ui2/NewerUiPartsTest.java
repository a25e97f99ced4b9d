/*
 * Checks two UI pieces under Robolectric. The first is AlertDialogFragment, shown from a hosting
 * fragment's child fragment manager, which reports its button, cancel and dismiss events to that
 * host through AlertDialogFragmentListener. The second is KeyboardLayoutListener, which reports
 * the keyboard as shown or hidden from changes in a view's visible display frame. Each dialog test
 * builds params, shows the dialog with show(), acts on the latest dialog and then idles the main
 * looper, so posted callbacks run before the host's recorded results are checked.
 */
package com.ralrorel.mobile.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment;
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.AlertDialogFragmentListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog fragment and the keyboard listener kept from the newer version, each through
 * its own API.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerUiPartsTest {
    enum DialogId {ASK}

    public static class Host extends Fragment implements AlertDialogFragmentListener<DialogId> {
        /**
         * Each result is recorded as "id action transferData". Missing transfer data prints as
         * null, which is what the cancel test expects.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onDialogResult(DialogId dialogId, DialogInterface dialog, Action action, Object data, Serializable transferData) {
            results.add(dialogId + " " + action + " " + transferData);
        }

        @Override
        public boolean accepts(Enum<?> dialogId) {
            // Only ASK is claimed by this host.
            return dialogId == DialogId.ASK;
        }
    }

    /** Shows the dialog from a fragment that listens to it; that fragment. */
    private static Host show(AlertDialogFragment.DialogParams params) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(com.ralrorel.abc.R.style.AppTheme);
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        // Showing through the host's child fragment manager makes the host the dialog's parent
        // fragment.
        AlertDialogFragment.Companion.<DialogId>newInstance(params).show(host.getChildFragmentManager(), "ask");
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled to
        // make the dialog exist before ShadowDialog.getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void alertDialogFragmentTellsItsListenerTheButton() {
        AlertDialogFragment.DialogParams params = new AlertDialogFragment.DialogParams(DialogId.ASK);
        params.setTitle("Delete?");
        params.setPositiveButton("Yes");
        params.setNegativeButton("No");
        params.setTransferData("item-7");
        Host host = show(params);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's callbacks and the dismissal that follows it run through posted messages, so
        // they need an idle pass before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first and last entries are checked: the button press comes first and the
        // dismissal last, whatever lies between.
        assertEquals("ASK BUTTON_POSITIVE item-7", host.results.get(0));
        assertEquals("ASK ON_DISMISS item-7", host.results.get(host.results.size() - 1));
    }

    @Test
    public void alertDialogFragmentTellsItsListenerACancel() {
        AlertDialogFragment.DialogParams params = new AlertDialogFragment.DialogParams(DialogId.ASK);
        params.setMessage("Leave?");
        params.setCancelable(true);
        Host host = show(params);

        // The params set no transfer data, so the cancel is recorded with null.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ASK ON_CANCEL null", host.results.get(0));
    }

    @Test
    public void keyboardLayoutListenerReportsShownAndHidden() {
        Context context = RuntimeEnvironment.getApplication();
        // The frame starts as the full 1080x1920 view, meaning no keyboard. The overridden view
        // copies this Rect on every layout pass, so later edits to it act as keyboard changes.
        Rect visible = new Rect(0, 0, 1080, 1920);
        View root = new View(context) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(visible);
            }
        };
        root.layout(0, 0, 1080, 1920);
        List<Boolean> reports = new ArrayList<>();
        MainActivity.KeyboardCallback callback = reports::add;
        KeyboardLayoutListener listener = new KeyboardLayoutListener(root, callback);

        // Trace of the four passes: the full frame reports nothing, bottom 1000 reports true,
        // repeating that frame reports nothing new, and bottom 1920 again reports false. Only
        // changes are expected.
        listener.onGlobalLayout();
        visible.bottom = 1000;
        listener.onGlobalLayout();
        listener.onGlobalLayout();
        visible.bottom = 1920;
        listener.onGlobalLayout();

        assertEquals(List.of(true, false), reports);
    }
}
