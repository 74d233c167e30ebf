// Stand-in for the jallerix ad SDK (com.jallerix.lm.ad): an outside ad service, so it serves a plain
// placeholder view instead of real ads.
package com.jallerix.lm.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DRAgent {
    private static final DRAgent instance = new DRAgent();

    private String appKey;

    public static DRAgent getInstance() {
        return instance;
    }

    public void init(Activity activity, String appKey, boolean flag) {
        this.appKey = appKey;
        Log.i("DRAgent", "init key " + appKey + " flag " + flag);
    }

    /**
     * Hands a placeholder ad view to callback.OnLoadAd, then reports OnSuccess.
     */
    public void getOpenView(Activity activity, int position, boolean flag, IAdSuccessBack callback) {
        TextView view = new TextView(activity);
        view.setText("\u5e7f\u544a");
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (120 * activity.getResources().getDisplayMetrics().density)));
        callback.OnLoadAd(view);
        callback.OnSuccess("placeholder ad for position " + position + " (key " + appKey + ")");
    }
}
