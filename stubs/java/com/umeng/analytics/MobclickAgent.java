// Stand-in for Umeng analytics (com.umeng.analytics): an outside analytics service, so it only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i("MobclickAgent", "scenario type " + type);
    }

    /**
     * Logs a custom event with its attributes.
     */
    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.i("MobclickAgent", "event " + event + " " + map);
    }
}
