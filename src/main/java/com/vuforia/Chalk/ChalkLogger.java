/*
 * Writes messages at five levels to android.util.Log under the single tag Chalk, which
 * AppHost.logged reads back in the tests; critical goes through Log.wtf.
 */
package com.vuforia.Chalk;

import android.util.Log;

/**
 * The app's log: every level goes to android.util.Log under one tag.
 */
public final class ChalkLogger {
    private static final String TAG = "Chalk";

    private ChalkLogger() {
    }

    public static void critical(String message) {
        Log.wtf(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
