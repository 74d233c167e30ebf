// Stand-in for the utilcode library (com.blankj:utilcode): time.
package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
