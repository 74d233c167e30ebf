// Stand-in for the utilcode library (com.blankj:utilcode, here under one-letter names): string checks.
package com.blankj.utilcode.utils;

public class m {

    public static boolean a(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 1.
     */
    public static boolean b(String s) {
        return s != null && s.matches("1\\d{10}");
    }
}
