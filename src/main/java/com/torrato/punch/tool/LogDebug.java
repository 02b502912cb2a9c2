/*
 * Logs under one fixed tag: err writes at error level and print at info level.
 */
package com.torrato.punch.tool;

import android.util.Log;

public class LogDebug {
    private static final String TAG = "punch";

    public static void err(String msg) {
        Log.e(TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
