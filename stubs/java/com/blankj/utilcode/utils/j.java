// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): external storage.
package com.blankj.utilcode.utils;

import android.os.Environment;

public class j {

    public static boolean a() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage.
     */
    public static long c() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
