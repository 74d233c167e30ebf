// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): screen size.
package com.blankj.utilcode.utils;

import android.content.Context;

public class l {

    /**
     * Screen width in pixels.
     */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
