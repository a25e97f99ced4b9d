/*
 * Each method hands its tag, message and optional throwable unchanged to the android.util.Log
 * method of the same level, adding nothing.
 */
package com.ralrorel.utils;

import android.util.Log;

/**
 * The app's log lines, through android.util.Log.
 */
public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Log.e with a throwable also writes its stack trace.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
