/*
 * Shows the server's help page in a WebView, with an advert from DRAgent placed in a layout below
 * it at one of four positions chosen at random. The page address is the ApiRequest server URL plus
 * a fixed path. Links load inside the same WebView, downloads go to another app through
 * ACTION_VIEW, and a load error blanks the view and posts a message to errorHandler. The title bar
 * has a back button that finishes the activity and no right button.
 */
package com.melnonia.aiacn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.view.TitleView;
import com.jallerix.lm.ad.DRAgent;
import com.jallerix.lm.ad.IAdSuccessBack;

import java.util.Random;

/**
 * 帮助网页界面，并展示广告
 */
public class HelpActivity extends BaseActivity {

    private LinearLayout adLayout;

    private TitleView titleView;

    private int index = 0;

    /**
     * Filled in onCreate before initViews runs, because initViews loads it right away.
     */
    private String url = "";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server URL is concatenated directly with the relative path, so it has to end with a
        // separator for the result to be a valid address.
        url = ApiRequest.getServerUrl(this) + "vp/help/index.php";
        initViews();
    }

    protected void initViews() {
        setContentView(R.layout.activity_web_ad);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setLeftButton("", new TitleView.LeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        titleView.hideRightButton();
        webView = (WebView) findViewById(R.id.webview);
        // Clients and settings are applied before loadUrl below. The first page therefore already
        // runs with JavaScript and DOM storage enabled, and its links already pass through
        // WebClient.
        initWebView();
        adLayout = (LinearLayout) findViewById(R.id.layout_ad);
        titleView.setTitle("帮助");
        webView.loadUrl(url);
        // nextInt(4) returns 0 to 3 with equal chance. For example, p = 2 picks position id 4, so
        // each of the four listed ids is equally likely.
        int[] ids = new int[]{2, 3, 4, 6};
        int p = new Random().nextInt(4);
        int adPositionId = ids[p];
        showAd(adPositionId);
    }

    public void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // A transparent background lets the layout behind the WebView show through until the page
        // paints its own.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The WebView does not download anything itself. The file URL is handed to
                // whichever installed app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        initWebSettings();
    }

    /**
     * WebSettings: 控制webview(加载网页)的一些浏览参数
     */
    public void initWebSettings() {
        // webSettings: 控制webview(加载网页)的一些浏览参数
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);// 设置密码为false
        webSettings.setSaveFormData(false);// 保存表单为false
        webSettings.setJavaScriptEnabled(true);// 允许使用javascript
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setAllowFileAccess(true);// 允许打开文件
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * 显示广告内容
     */
    public void showAd(int positionId) {
        // Only OnLoadAd changes the screen, by adding the returned view to adLayout; the other
        // callbacks just print to standard output. initViews assigns adLayout before calling this,
        // so the layout exists when an ad view arrives.
        DRAgent.getInstance().getOpenView(this, positionId, false, new IAdSuccessBack() {

            @Override
            public void onError(String errorMsg) {
                System.out.println(">>>>>>展示失败:" + errorMsg);
            }

            @Override
            public void onClick(String adPackageName) {
                System.out.println(">>>>>用户点击:" + adPackageName);
            }

            @Override
            public void OnSuccess(String successMsg) {
                System.out.println(">>>>>>展示成功:" + successMsg);
            }

            @Override
            public void OnLoadAd(View openAdView) {
                // Each loaded ad adds one more child, so calling showAd again would stack ads in
                // the same layout.
                adLayout.addView(openAdView);
            }
        });
    }

    /**
     * 该类是辅助WebView处理javascript的对话框, 网站图标, 网站标题等等。
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

    }

    /**
     * 该类有助于处理各种通知, 请求错误等等。
     * onPageFinished() - 当页面完成装载时被调用。
     * onPageStarted() - 当页面开始装载时被调用。
     * shouldOverrideUrlLoading(WebView view, String url) - 给主程序一个接口来处理url。
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Every navigation is loaded in this same WebView and true is returned, so following a
            // link never opens an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view,
                                           String url, boolean isReload) {
            if (url.indexOf("404.html") == -1) {// 404
                super.doUpdateVisitedHistory(view, url,
                        isReload);
            }
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler,
                                       SslError error) {
            // 证书错误时由默认处理取消加载
            super.onReceivedSslError(view, handler,
                    error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // Stopping and clearing the view keeps a half-loaded or error page off screen. The
            // what code 0 is then posted so errorHandler can react on its own thread.
            view.stopLoading();
            view.clearView();
            Message msg = errorHandler.obtainMessage();
            msg.what = 0;
            errorHandler.sendMessage(msg);
        }

    }

    protected Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;
            }
        }

    };
}
