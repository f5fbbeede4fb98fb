/*
 * Writes info and error messages to the Android log under tag AdLog.
 */
package com.zeus.sdk.ad.tool;

import android.util.Log;

public class AdLog {
    private static final String TAG = "AdLog";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
