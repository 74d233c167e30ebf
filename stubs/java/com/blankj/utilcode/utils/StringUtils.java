// Stand-in for the utilcode library (com.blankj:utilcode): string checks.
package com.blankj.utilcode.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }
}
