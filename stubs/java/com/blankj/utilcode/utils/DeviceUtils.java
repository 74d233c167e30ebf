// Stand-in for the utilcode library (com.blankj:utilcode): device info.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /**
     * The user-agent string of the system HTTP stack, or a plain Android one when it is unset.
     */
    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.length() == 0) {
            agent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }
}
