// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): logging.
package com.blankj.utilcode.utils;

import android.util.Log;

public class g {
    private static final String TAG = "utilcode";

    public static void a(String msg) {
        Log.v(TAG, msg);
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String msg) {
        Log.i(TAG, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
