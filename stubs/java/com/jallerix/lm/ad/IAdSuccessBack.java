// Stand-in for the jallerix ad SDK (com.jallerix.lm.ad): the ad load callback.
package com.jallerix.lm.ad;

import android.view.View;

public interface IAdSuccessBack {
    void onError(String msg);

    void onClick(String adPackageName);

    void OnSuccess(String msg);

    void OnLoadAd(View adView);
}
