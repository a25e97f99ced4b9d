package com.ralrorel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrorel.acronistrueimage.AppContextHolder;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /**
     * Whether the device has telephony, so it can hold SMS.
     */
    public static boolean hasTelephonySystemFeature() {
        return AppContextHolder.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The User-Agent of the app's HTTP requests: "<app name>/<version> (Linux;Android <release>;
     * <model>)".
     */
    public static String getUserAgent() {
        Context context = AppContextHolder.getAppContext();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return String.format("%s/%s (Linux;Android %s; %s)", appName, AppHelper.getBuildVersion(),
                Build.VERSION.RELEASE, Build.MODEL);
    }
}
