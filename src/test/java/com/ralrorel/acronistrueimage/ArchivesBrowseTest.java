/*
 * Robolectric tests of the backups page and of the computer archive browser, run against archive
 * folders written into a temporary store. Each test writes the archive.json files and file trees
 * it needs, opens MainActivity on the backups position, and polls with waitFor until the rows
 * reach the expected state. Rows are read back as "GROUP:name" strings through rows(), and page()
 * finds the fragment on top, preferring one opened over the list.
 */
package com.ralrorel.acronistrueimage;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.assertStarted;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.waitFor;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.ui.confirm.ConfirmPasswordFragment;
import com.ralrorel.acronistrueimage.ui.password.PasswordFragment;
import com.ralrorel.adapters.ArchivesBrowseAdapter;
import com.ralrorel.adapters.items.BrowseContainer;
import com.ralrorel.browse.fragments.ArchiveBrowserFragment;
import com.ralrorel.engine.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The backups list (the main screen's position 1) and a computer's archive as a folder tree. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesBrowseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File cloud;

    @Before
    public void setUp() throws Exception {
        BackupScreensSupport.useStore(temp);
        // Runs each AsyncTask's work directly on the calling thread instead of a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BackupScreensSupport.signedIn(temp);
        // accounts.json maps the account to its password; the cloud folder below uses the same
        // account name.
        write(new File(temp.getRoot(), "accounts.json"), new JSONObject().put("ann@example.com", "secret"));
        cloud = new File(temp.getRoot(), "cloud/ann@example.com");
    }

    /**
     * Writes archive.json into cloud/<id> and returns that folder, so callers can add a file tree
     * under it. A null password is stored as JSONObject.NULL, because org.json's put with a Java
     * null removes the key instead.
     */
    private File archive(String id, String name, String kind, String password, long lastBackup) throws Exception {
        File folder = new File(cloud, id);
        write(new File(folder, "archive.json"), new JSONObject().put("id", id).put("name", name).put("deviceId", id)
                .put("platform", "Android").put("kind", kind).put("archiveType", "FILES").put("lastBackup", lastBackup)
                .put("password", password == null ? JSONObject.NULL : password));
        return folder;
    }

    /** This phone's backup, an old phone's (password "pw1") and a computer's folder tree. */
    private void threeArchives() throws Exception {
        // Giving the archive this device's own id is what places it in the THIS group.
        archive(Device.getInstance().GetID(), "My phone", "mobile", null, 3000);
        archive("old-phone", "Old phone", "mobile", "pw1", 2000);
        File pc = archive("pc-docs", "PC documents", "desktop", null, 1000);
        // Under files/, the root holds Documents and notes.txt, and Documents holds Reports and
        // letter.txt, the names the folder tests expect.
        write(new File(pc, "files/Documents/Reports/q1.txt"), "Q1");
        write(new File(pc, "files/Documents/letter.txt"), "Dear");
        write(new File(pc, "files/notes.txt"), "notes");
    }

    private MainActivity openBackups() {
        Intent intent = new Intent().putExtra(MainActivity.EXTRA_MENU_POSITION, MainActivity.POSITION_BACKUPS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until the backups page is on top and has rows, and neither the DESKTOP nor the
        // MOBILE group still shows its loading placeholder.
        waitFor(() -> page(main) instanceof ArchiveBrowserFragment && !rows(main).contains("DESKTOP:…")
                && !rows(main).contains("MOBILE:…") && !rows(main).isEmpty());
        return main;
    }

    /** The page on top: one the backups page opened over itself, else the menu's page. */
    private static Fragment page(MainActivity main) {
        // A fragment in content_frame counts only while added; otherwise the menu's page in
        // page_frame is reported.
        Fragment over = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return over != null && over.isAdded() ? over : main.getSupportFragmentManager().findFragmentById(R.id.page_frame);
    }

    private static RecyclerView list(MainActivity main) {
        return laidOut(page(main).getView().findViewById(android.R.id.list));
    }

    /** Lays the list out on a tall screen, so every row has its view. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 by 4000 pixel specs, followed by a layout pass, make the RecyclerView bind a
        // view for each row the tests use, so getChildAt and findViewHolderForAdapterPosition have
        // views to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** "GROUP:" for a header, "GROUP:…" while loading, "GROUP:name" for an archive. */
    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        // Returns no rows while another page is on top or the page has no view yet, so waitFor
        // conditions can call this before the list exists.
        if (!(page(main) instanceof ArchiveBrowserFragment) || page(main).getView() == null)
            return rows;
        ArchivesBrowseAdapter adapter = (ArchivesBrowseAdapter) list(main).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BrowseContainer row = (BrowseContainer) adapter.getItem(i);
            // A header row has no archive, giving "MOBILE:" once loaded and "MOBILE:…" before; an
            // archive row gives, for example, "MOBILE:Old phone".
            rows.add(row.getGroupType() + ":" + (row.getArchive() != null ? row.getName() : row.isLoaded() ? "" : "…"));
        }
        return rows;
    }

    private static View row(MainActivity main, String name) {
        List<String> rows = rows(main);
        // Row strings are built in adapter order, so the index of the first one ending in ":" plus
        // the name is its adapter position.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).endsWith(":" + name))
                return list(main).findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError(name + " not in " + rows);
    }

    @Test
    public void listsGroupedAndRefreshes() throws Exception {
        threeArchives();
        MainActivity main = openBackups();
        // Groups come as THIS, MOBILE, DESKTOP, each header directly followed by its archives.
        assertEquals(List.of("THIS:", "THIS:My phone", "MOBILE:", "MOBILE:Old phone", "DESKTOP:", "DESKTOP:PC documents"), rows(main));

        archive("laptop", "Laptop", "desktop", null, 500);
        // The page's root view is the SwipeRefreshLayout; reading its private mListener lets the
        // test run a refresh without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(page(main).getView(), "mListener");
        refresh.onRefresh();
        waitFor(() -> rows(main).contains("DESKTOP:Laptop") && !rows(main).contains("DESKTOP:…"));
        // Rows 0 to 3 are the unchanged THIS and MOBILE groups; in the DESKTOP group, PC documents
        // (lastBackup 1000) stays ahead of Laptop (500).
        assertEquals(List.of("DESKTOP:", "DESKTOP:PC documents", "DESKTOP:Laptop"), rows(main).subList(4, 7));
    }

    @Test
    public void emptyStoreOffersFirstBackup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_MENU_POSITION, MainActivity.POSITION_BACKUPS)).setup().get();
        // The empty state means the emptyView is shown and the adapter has no rows at all, not
        // even headers.
        waitFor(() -> page(main) instanceof ArchiveBrowserFragment
                && page(main).getView().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE
                && rows(main).isEmpty());
        assertEquals(View.GONE, page(main).getView().findViewById(android.R.id.list).getVisibility());
        page(main).getView().findViewById(R.id.createBackupButton).performClick();
        assertStarted(main, OnBoardingDataToBackupActivity.class);
    }

    @Test
    public void deleteNeedsTheArchivePassword() throws Exception {
        threeArchives();
        MainActivity main = openBackups();
        // The row's archiveMenu opens an AlertDialog; for this password-protected archive, its
        // positive button leads to the confirm-password page.
        row(main, "Old phone").findViewById(R.id.archiveMenu).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> page(main) instanceof ConfirmPasswordFragment);
        Fragment confirm = page(main);

        ((EditText) confirm.getView().findViewById(R.id.passwordEdit)).setText("guess");
        // A wrong password must show the password_not_valid error and leave the archive folder on
        // disk.
        confirm.getView().findViewById(R.id.passwordButton).performClick();
        TextView error = confirm.getView().findViewById(R.id.passwordError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.password_not_valid), error.getText().toString());
        assertTrue(new File(cloud, "old-phone").exists());

        ((EditText) confirm.getView().findViewById(R.id.passwordEdit)).setText("pw1");
        // With the archive's own password, pw1, the folder is deleted and the list returns without
        // its row; waiting on the PC documents row makes sure the list has reloaded.
        confirm.getView().findViewById(R.id.passwordButton).performClick();
        waitFor(() -> page(main) instanceof ArchiveBrowserFragment && rows(main).contains("DESKTOP:PC documents"));
        assertFalse(new File(cloud, "old-phone").exists());
        assertFalse(rows(main).contains("MOBILE:Old phone"));
    }

    @Test
    public void protectedArchiveOpensAfterItsPassword() throws Exception {
        threeArchives();
        MainActivity main = openBackups();
        // Tapping a protected archive asks for its password first; no activity may start before it
        // is given.
        row(main, "Old phone").performClick();
        waitFor(() -> page(main) instanceof PasswordFragment);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Fragment password = page(main);
        ((EditText) password.getView().findViewById(R.id.passwordEdit)).setText("pw1");
        password.getView().findViewById(R.id.passwordButton).performClick();
        // peek leaves the recorded intent in place, so assertStarted can still check it
        // afterwards.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertStarted(main, DeviceBrowseRestoreActivity.class);
        // back from the backup's categories, the list is there at once
        assertTrue(page(main) instanceof ArchiveBrowserFragment && page(main).isVisible());
        assertTrue(rows(main).contains("MOBILE:Old phone"));
    }

    /**
     * Robolectric records started activities instead of launching them, so the recorded intent is
     * used to build DesktopBrowseActivity here; returns once the root's two entries are shown.
     */
    private DesktopBrowseActivity openComputer() throws Exception {
        threeArchives();
        MainActivity main = openBackups();
        row(main, "PC documents").performClick();
        Intent intent = assertStarted(main, DesktopBrowseActivity.class);
        DesktopBrowseActivity computer = Robolectric.buildActivity(DesktopBrowseActivity.class, intent).setup().get();
        waitFor(() -> names(computer).size() == 2);
        return computer;
    }

    private static RecyclerView folder(DesktopBrowseActivity computer) {
        return laidOut(computer.findViewById(android.R.id.list));
    }

    /**
     * Texts of the directoryName views of the laid-out children, in screen order.
     */
    private static List<String> names(DesktopBrowseActivity computer) {
        List<String> names = new ArrayList<>();
        RecyclerView list = folder(computer);
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.directoryName)).getText().toString());
        return names;
    }

    @Test
    public void computerFoldersInAndBack() throws Exception {
        DesktopBrowseActivity computer = openComputer();
        assertEquals(List.of("Documents", "notes.txt"), names(computer));
        assertEquals("PC documents", computer.getSupportActionBar().getTitle().toString());

        // Child 0 is Documents; opening it lists its contents and puts the folder's name in the
        // action bar title.
        folder(computer).getChildAt(0).performClick();
        waitFor(() -> names(computer).equals(List.of("Reports", "letter.txt")));
        assertEquals("Documents", computer.getSupportActionBar().getTitle().toString());

        // Back inside a folder goes up one level to the root, titled with the archive name, and
        // keeps the activity open.
        computer.onBackPressed();
        waitFor(() -> names(computer).equals(List.of("Documents", "notes.txt")));
        assertEquals("PC documents", computer.getSupportActionBar().getTitle().toString());
        assertFalse(computer.isFinishing());
    }

    @Test
    public void backPastTheRootLeaves() throws Exception {
        DesktopBrowseActivity computer = openComputer();
        // At the archive root there is no level left, so back finishes the activity.
        computer.onBackPressed();
        assertTrue(computer.isFinishing());
    }
}
