// Stand-in for the utilcode library (com.blankj:utilcode): external storage.
package com.blankj.utilcode.utils;

import android.os.Environment;

public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage.
     */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
