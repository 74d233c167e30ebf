// Stand-in for Umeng analytics (com.umeng.analytics): an outside analytics service, so it only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i("MobclickAgent", "scenario type " + type);
    }
}
