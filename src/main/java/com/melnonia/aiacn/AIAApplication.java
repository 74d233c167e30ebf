/*
 * Application subclass that keeps a static reference to itself and, in onCreate, sets up the
 * app-wide services in a fixed order. Those services are preferences, the request manager, Fresco
 * image loading, the download thread pool, the local data store and the copied phone-area
 * database. It then sets global LoadingLayout defaults and the analytics scenario type. isLogined
 * reads the login flag from the preferences set up there.
 */
package com.melnonia.aiacn;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.network.RequestManager;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.dao.PhoneAreaLookup;
import com.melnonia.aiacn.download.DownloadManager2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;

public class AIAApplication extends Application {

    /**
     * Stays null until onCreate runs, so getInstance returns null for any caller that runs before
     * that.
     */
    private static AIAApplication instance = null;

    public static AIAApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls that follow, so code reached from them that calls
        // getInstance gets this object rather than null.
        instance = this;
        // isLogined reads the "is_logined" flag through the same SPUtils.getInstance() object.
        SPUtils.getInstance().init(this, this.getPackageName());

        RequestManager.init(this);
        Fresco.initialize(this);
        DownloadManager2.getInstance().initThreadPool();
        LocalDataDao.getInstance();
        PhoneAreaLookup.getInstance().copyDatabase(this);
        initLoadingLayout();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Sets defaults on the shared LoadingLayout config, which every LoadingLayout reads. Text and
     * button sizes are converted from dimension resources to whole pixels with
     * getDimensionPixelOffset.
     */
    private void initLoadingLayout() {
        LoadingLayout.getConfig()
                .setErrorText("出错啦~请稍后重试！")
                .setEmptyText("")
                .setNoNetworkText("无网络连接，请检查您的网络···")
                .setErrorImage(R.drawable.red_flag)
                .setEmptyImage(R.drawable.wsp)
                .setNoNetworkImage(R.drawable.net_null_normal)
                .setLoadingPageLayout(R.layout.loading_layout)
                .setAllTipTextColor(R.color.gray)
                .setAllTipTextSize(getResources().getDimensionPixelOffset(R.dimen.px14))
                .setReloadButtonText("点我重试哦")
                .setReloadButtonTextSize(getResources().getDimensionPixelOffset(R.dimen.px14))
                .setReloadButtonTextColor(R.color.gray)
                .setReloadButtonWidthAndHeight(getResources().getDimensionPixelOffset(R.dimen.px150), getResources().getDimensionPixelOffset(R.dimen.px40));
    }

    /**
     * Returns false when the "is_logined" key has never been written.
     */
    public boolean isLogined() {
        return SPUtils.getInstance().getBoolean("is_logined", false);
    }

}
