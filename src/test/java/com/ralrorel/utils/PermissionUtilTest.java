/*
 * Checks how PermissionUtil maps ProviderItem categories to Android permissions, with grants made
 * through the shadow application. Read-only and read/write checks are compared per category. The
 * async request is then run twice. When everything is granted, onSuccess runs at once. Otherwise a
 * RequestFragment tagged permission_request is added to the activity, and its
 * onRequestPermissionsResult reports the still-missing categories through onFailure.
 */
package com.ralrorel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ralrorel.engine.ProviderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private Application app;
    /**
     * These hold what the callback received: the last failed set and a count of onSuccess calls.
     * JUnit makes a new instance per test, so they start at null and 0.
     */
    private final Set<ProviderItem>[] failures = new Set[1];
    private final int[] successes = new int[1];
    private final PermissionUtil.Callback callback = new PermissionUtil.Callback() {
        @Override
        public void onSuccess() {
            successes[0]++;
        }

        @Override
        public void onFailure(Set<ProviderItem> failed) {
            failures[0] = failed;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void checksReadAndWritePermissionsPerCategory() {
        // Only read permissions are granted. CONTACTS passes a read check but not a read/write
        // one, while REMINDERS is expected to pass read/write with none of its own permissions
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(PermissionUtil.hasPermission(ProviderItem.CONTACTS, false));
        assertFalse(PermissionUtil.hasPermission(ProviderItem.CONTACTS, true));
        assertTrue(PermissionUtil.hasPermission(ProviderItem.REMINDERS, true));
        Set<ProviderItem> asked = EnumSet.of(ProviderItem.CONTACTS, ProviderItem.PHOTOS, ProviderItem.CALENDARS);
        // PHOTOS passes through READ_EXTERNAL_STORAGE and CALENDARS has nothing granted, so the
        // granted set lacks CALENDARS.
        Set<ProviderItem> granted = PermissionUtil.checkPermissions(asked, false);
        assertEquals(EnumSet.of(ProviderItem.CONTACTS, ProviderItem.PHOTOS), granted);
        assertFalse(PermissionUtil.isAllProvidersPresent(asked, granted));
        assertTrue(PermissionUtil.isAllProvidersPresent(EnumSet.of(ProviderItem.PHOTOS), granted));
        // With write asked as well, none of the three pass, since no write permission is granted.
        assertEquals(EnumSet.noneOf(ProviderItem.class), PermissionUtil.checkPermissions(asked, true));
    }

    @Test
    public void requestAnswersAtOnceWhenGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // This is the overload without an activity. READ_SMS alone is expected to satisfy MESSAGES
        // for read/write, so onSuccess runs synchronously.
        PermissionUtil.requestPermissionsAsync(EnumSet.of(ProviderItem.MESSAGES), true, callback);
        assertEquals(1, successes[0]);
    }

    @Test
    public void requestAsksThroughTheActivityAndReportsTheAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Set<ProviderItem> asked = EnumSet.of(ProviderItem.CONTACTS, ProviderItem.CALENDARS);
        PermissionUtil.requestPermissionsAsync(activity, asked, true, callback);
        // The fragment is added in a posted transaction, so the looper is idled first. No answer
        // has come yet, so failures must still be null.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionUtil.RequestFragment fragment = (PermissionUtil.RequestFragment)
                activity.getSupportFragmentManager().findFragmentByTag("permission_request");
        assertNotNull(fragment);
        assertNull(failures[0]);

        // The grants are made after the ask and the result arrays passed in are empty. The
        // expected outcome therefore relies on the handler re-checking the actual grants.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        fragment.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[0], new int[0]);
        assertEquals(EnumSet.of(ProviderItem.CALENDARS), failures[0]);
        assertEquals(0, successes[0]);
    }
}
