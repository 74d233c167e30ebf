// Stand-in for Umeng analytics (com.umeng.analytics, event call under a one-letter name): an outside
// analytics service, so events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b {

    /**
     * Logs a custom event with its attributes.
     */
    public static void a(Context context, String event, Map<String, String> map) {
        Log.i("MobclickAgent", "event " + event + " " + map);
    }
}
