package com.ralrorel.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.engine.ProviderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Android runtime permissions of the data categories: what backing up (reading) and restoring
 * (writing) each one needs, whether the app holds it, and asking the user for it.
 */
public class PermissionUtil {
    private static final String LOG_TAG = PermissionUtil.class.getName();
    private static final String REQUEST_FRAGMENT_TAG = "permission_request";
    static final int REQUEST_CODE = 71;

    /**
     * Gets the outcome of requestPermissionsAsync: onSuccess when every asked category has its
     * permissions, else onFailure with the categories that lack them.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(Set<ProviderItem> failures);
    }

    /**
     * True when the system grants permissions at run time (Android 6.0 Marshmallow and later), so
     * the user has to be asked.
     */
    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The permissions backing up (restore false) or restoring (restore true) the item needs; empty
     * for an item that needs none. Messages are written through the default SMS app role, which
     * restore asks for separately, so restoring them needs only READ_SMS.
     */
    public static List<String> getPermissions(ProviderItem item, boolean restore) {
        switch (item) {
            case CONTACTS:
                return restore
                        ? Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                        : Collections.singletonList(Manifest.permission.READ_CONTACTS);
            case CALENDARS:
                return restore
                        ? Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        : Collections.singletonList(Manifest.permission.READ_CALENDAR);
            case MESSAGES:
                return Collections.singletonList(Manifest.permission.READ_SMS);
            case PHOTOS:
            case VIDEOS:
                return restore
                        ? Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        : Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Whether the app holds every permission that backing up or restoring the item needs.
     */
    public static boolean hasPermission(ProviderItem item, boolean restore) {
        Context context = AppContextHolder.getAppContext();
        for (String permission : getPermissions(item, restore)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * The items among the given ones whose permissions the app holds.
     */
    public static Set<ProviderItem> checkPermissions(Set<ProviderItem> items, boolean restore) {
        Set<ProviderItem> granted = EnumSet.noneOf(ProviderItem.class);
        for (ProviderItem item : items) {
            if (hasPermission(item, restore))
                granted.add(item);
        }
        return granted;
    }

    /**
     * Whether every one of providers is in present.
     */
    public static boolean isAllProvidersPresent(Set<ProviderItem> providers, Set<ProviderItem> present) {
        return present.containsAll(providers);
    }

    /**
     * Asks the user, through the current engine screen, for the permissions the items lack, and
     * reports to callback (which may be null) when the answer comes. With every permission already
     * held the callback gets onSuccess at once; without a screen to ask through, onFailure with
     * the items that lack them.
     */
    public static void requestPermissionsAsync(Set<ProviderItem> items, boolean restore, Callback callback) {
        requestPermissionsAsync(AppContextHolder.getEngine(), items, restore, callback);
    }

    static void requestPermissionsAsync(FragmentActivity activity, Set<ProviderItem> items, boolean restore,
                                        Callback callback) {
        Set<ProviderItem> missing = EnumSet.noneOf(ProviderItem.class);
        missing.addAll(items);
        missing.removeAll(checkPermissions(items, restore));
        if (missing.isEmpty()) {
            if (callback != null)
                callback.onSuccess();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            LogUtils.w(LOG_TAG, "No screen to ask for permissions of " + missing);
            if (callback != null)
                callback.onFailure(missing);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.items = EnumSet.copyOf(items);
        fragment.restore = restore;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, REQUEST_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * A view-less fragment that asks for the permissions once it is added and hands the answer
     * to the callback, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        Set<ProviderItem> items;
        boolean restore;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (items == null) {
                // Recreated by the system after the request was lost with its callback.
                finish();
                return;
            }
            List<String> permissions = new ArrayList<>();
            for (ProviderItem item : items) {
                for (String permission : getPermissions(item, restore)) {
                    if (!permissions.contains(permission))
                        permissions.add(permission);
                }
            }
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE)
                return;
            Set<ProviderItem> failures = EnumSet.noneOf(ProviderItem.class);
            failures.addAll(items);
            failures.removeAll(checkPermissions(items, restore));
            finish();
            if (callback == null)
                return;
            if (failures.isEmpty())
                callback.onSuccess();
            else
                callback.onFailure(failures);
        }

        private void finish() {
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
