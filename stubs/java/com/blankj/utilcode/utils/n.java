// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): time.
package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class n {

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String a() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
