// Stand-in for the utilcode library (com.blankj:utilcode): phone info.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
     * The SIM's subscriber id (IMSI), "" when there is none or reading it is not allowed.
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
