// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): toasts.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.widget.Toast;

public class o {

    public static void a(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void b(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
