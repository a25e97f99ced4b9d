/*
 * Checks the photo and video screens of a device backup: the grid, the full-screen pager, video
 * playback and restore. setUp runs AsyncTask work inline, grants storage permissions and signs in.
 * backUp then adds two images, and a video when asked, to the media store, archives every
 * supported category as another phone and wipes the media store. It keeps the archive folder in
 * archive for tests that change its files. A grid is opened with one media kind in the
 * resource_kind_set extra, and its cells are built from the grid's adapter and clicked directly.
 */
package com.ralrorel.browse;

import static com.ralrorel.acronistrueimage.BackupScreensSupport.assertStarted;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.count;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.idle;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.insert;
import static com.ralrorel.acronistrueimage.BackupScreensSupport.wipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BackupScreensSupport;
import com.ralrorel.acronistrueimage.ImagesViewActivity;
import com.ralrorel.acronistrueimage.MediaDetailBrowseActivity;
import com.ralrorel.acronistrueimage.PhotoBrowseActivity;
import com.ralrorel.browse.fragments.PhotoGridFragment;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.standin.DeviceArchiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Photos and videos of a backup: grid, full-screen pager, video playback, restore. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    private ContentResolver resolver;
    /**
     * Set by backUp to the folder the archive was written to. A test uses it to delete the video's
     * content.
     */
    private File archive;

    @Before
    public void setUp() throws Exception {
        BackupScreensSupport.useStore(temp);
        // AsyncTask work runs at once on the calling thread, so grid and detail loaders finish
        // during setup or a wait.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackupScreensSupport.signedIn(temp);
    }

    /** Backs up two photos (b.png the newer) and, if asked, a video of another phone; then wipes them here. */
    private void backUp(boolean withVideo) throws Exception {
        // The larger taken time makes b.png the newer photo, which the grid lists first.
        addPhoto("a.png", 1600000000000L);
        addPhoto("b.png", 1700000000000L);
        if (withVideo) {
            File video = temp.newFile("v.mp4");
            Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // The _size of 8 matches the eight bytes written, and the row records the video as
            // 1000 ms long.
            insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", video.getPath(), "_display_name", "v.mp4",
                    "mime_type", "video/mp4", "_size", 8L, "datetaken", 1650000000000L, "duration", 1000L);
        }
        // Every supported category is archived, including photos and videos.
        archive = BackupScreensSupport.backUpAsOldPhone(temp, ProviderItem.GetSupportedItems(), null, 1L);
        // The media store is emptied after the backup, so counts after a restore measure only
        // restored items.
        wipe(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private void addPhoto(String name, long taken) throws Exception {
        File photo = temp.newFile(name);
        // A blank 40 by 30 PNG gives a real image file for the pager to load. photo.length() keeps
        // the _size column equal to the file's size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", photo.getPath(), "_display_name", name,
                "mime_type", "image/png", "_size", photo.length(), "datetaken", taken, "orientation", 0);
    }

    private PhotoBrowseActivity openGrid(ProviderItem kind) throws Exception {
        Intent intent = new Intent(app, PhotoBrowseActivity.class).putExtra("device_browser", BackupScreensSupport.firstDeviceBrowser())
                .putExtra("restore_supported", true)
                .putExtra("resource_kind_set", new HashSet<>(Collections.singletonList(kind)));
        PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
        waitFor(() -> grid(activity).getAdapter() != null);
        return activity;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridView);
    }

    private static View cell(Activity activity, int position) {
        GridView grid = grid(activity);
        // Each call builds a new cell view from the adapter, so what it shows reflects the current
        // selection state rather than an older view.
        return grid.getAdapter().getView(position, null, grid);
    }

    private MediaDetailBrowseActivity openVideo() throws Exception {
        PhotoBrowseActivity grid = openGrid(ProviderItem.VIDEOS);
        // Position 0 is the only video in the backup.
        cell(grid, 0).performClick();
        Intent detail = assertStarted(grid, MediaDetailBrowseActivity.class);
        return Robolectric.buildActivity(MediaDetailBrowseActivity.class, detail).setup().get();
    }

    @Test
    public void gridTapOpensFullScreenPager() throws Exception {
        backUp(false);
        PhotoBrowseActivity grid = openGrid(ProviderItem.PHOTOS);
        assertEquals(2, grid(grid).getAdapter().getCount());
        assertEquals("newest first", "b.png", ((PhotoItem) grid(grid).getAdapter().getItem(0)).getDisplayName());

        cell(grid, 1).performClick();
        Intent intent = assertStarted(grid, ImagesViewActivity.class);
        // visible() attaches the window, so the pager creates its pages and the image view can be
        // found in it.
        ImagesViewActivity pager = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().visible().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        // The pager opens at the tapped cell, position 1, which is the older photo a.png.
        assertEquals(1, viewPager.getCurrentItem());
        waitFor(() -> "a.png".equals(String.valueOf(pager.getSupportActionBar().getTitle())));
        // The photo is loaded from the archive by Picasso.
        waitFor(() -> {
            ImageView image = (ImageView) viewPager.findViewById(R.id.image);
            return image != null && image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
        });

        // Paging back to 0 changes the title to the newer photo.
        viewPager.setCurrentItem(0);
        waitFor(() -> "b.png".equals(String.valueOf(pager.getSupportActionBar().getTitle())));
    }

    private ImagesViewActivity openPager(int position) throws Exception {
        PhotoBrowseActivity grid = openGrid(ProviderItem.PHOTOS);
        cell(grid, position).performClick();
        // The next started intent is used as is, without checking which activity it names.
        return Robolectric.buildActivity(ImagesViewActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pagerRestoresTheCurrentPhoto() throws Exception {
        backUp(false);
        ImagesViewActivity pager = openPager(1);
        // Restores the photo on the current page, position 1, so only a.png comes back.
        pager.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == 1);
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a.png", c.getString(c.getColumnIndexOrThrow("_display_name")));
        }
    }

    @Test
    public void videoPlays() throws Exception {
        backUp(true);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every media player shadow that gets created, so the test can check that one
        // player was made and that it started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MediaDetailBrowseActivity activity = openVideo();
        waitFor(() -> activity.findViewById(R.id.player_container).getVisibility() == View.VISIBLE);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.image_container).getVisibility());

        // A playback error (a dropped stream, say) shows the thumbnail again.
        players.get(0).invokeErrorListener(1, 0);
        // Runs what the error callback posted before the two containers are checked.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.player_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_container).getVisibility());
    }

    @Test
    public void videoWithoutContentShowsNoPlayer() throws Exception {
        backUp(true);
        // Deletes every .mp4 file from the archive's media folder and leaves the rest of the
        // archive in place.
        for (File file : new File(archive, DeviceArchiver.MEDIA_FOLDER).listFiles())
            if (file.getName().endsWith(".mp4"))
                assertTrue(file.delete());
        MediaDetailBrowseActivity activity = openVideo();
        idle();
        // Reads the detail fragment's mPlayer field. Null means no player was created for missing
        // content.
        assertNull(ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame), "mPlayer"));
        assertEquals(View.GONE, activity.findViewById(R.id.player_container).getVisibility());
    }

    @Test
    public void restoreOneItem() throws Exception {
        backUp(true);
        MediaDetailBrowseActivity activity = openVideo();
        // Restore on the detail screen brings back this video alone, as the empty image store
        // shows.
        activity.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) == 1);
        assertEquals("only the one item", 0, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void restoreSelection() throws Exception {
        backUp(false);
        PhotoBrowseActivity grid = openGrid(ProviderItem.PHOTOS);
        PhotoGridFragment fragment = (PhotoGridFragment) grid.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // performLongClick returns true only when a listener handled it. Here the long press
        // enters selection mode and selects cell 0.
        assertTrue(cell(grid, 0).performLongClick());
        assertTrue(fragment.isRestore());
        assertTrue(grid.isRestoreMode());
        // A freshly built cell shows the check mark once its item is selected.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.image_check).getVisibility());
        // In selection mode, a tap adds the second cell, bringing the selection to two.
        cell(grid, 1).performClick();
        assertEquals(2, fragment.getSelectedItems().size());

        grid.findViewById(R.id.button_restore_layout).performClick();
        waitFor(() -> count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == 2);
    }

    @Test
    public void leavingSelectionModeDropsTheSelection() throws Exception {
        backUp(false);
        PhotoBrowseActivity grid = openGrid(ProviderItem.PHOTOS);
        PhotoGridFragment fragment = (PhotoGridFragment) grid.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        cell(grid, 0).performLongClick();
        assertTrue(fragment.isRestorePossible());
        // Back leaves selection mode and empties the selection, so a newly built cell shows no
        // check mark.
        grid.onBackPressed();
        assertFalse(fragment.isRestore());
        assertFalse(grid.isRestoreMode());
        assertEquals(0, fragment.getSelectedItems().size());
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.image_check).getVisibility());
        // Outside selection mode a tap opens the photo instead of selecting it.
        cell(grid, 0).performClick();
        assertNotNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(0, fragment.getSelectedItems().size());
    }

    @Test
    public void emptyCategoryShowsItsIcon() throws Exception {
        backUp(false);
        // backUp(false) archived no video, so the videos grid is empty.
        PhotoBrowseActivity grid = openGrid(ProviderItem.VIDEOS);
        assertEquals(0, grid(grid).getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.findViewById(android.R.id.empty).getVisibility());
        // Loading has finished, so the progress bar is gone and the empty view shows in its place.
        assertEquals(View.GONE, grid.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.button_restore_layout).getVisibility());
    }

    // ---- helpers

    /** Also lets the clock run, so delayed messages (Picasso's batching) come due. */
    private static void waitFor(BooleanSupplier condition) {
        BackupScreensSupport.waitFor(10, condition);
    }
}
