/*
 * Shows a server web page inside the app, choosing the page and title from the integer "type"
 * extra of the starting intent. onCreate reads the extras and calls initView. initView sets the
 * layout, wires the title bar's back button to finish(), and runs setupWebView and
 * setupWebSettings before any page is loaded, so the clients and settings apply to the first
 * request. Tapped links load in the same view, and downloads go out as an ACTION_VIEW intent. A
 * load error stops the page and posts message 0 to the activity's handler.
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
import android.widget.Toast;

import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.view.TitleView;

public class WebActivity extends BaseActivity {

    WebView webView;
    private TitleView titleView;
    /**
     * Types 1, 2 and 3 each load a fixed server page. Any other value, including 0 when the extra
     * is absent, sets a default title and loads nothing.
     */
    private int pageType = 0;
    private String url = "";

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and
     * messages sent from the WebView callbacks are handled there.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageType = getIntent().getIntExtra("type", 0);
        url = getIntent().getStringExtra("url");

        initView();

    }

    protected void initView() {
        setContentView(R.layout.activity_web);
        titleView = (TitleView) findViewById(R.id.title);

        titleView.setLeftButton("", new TitleView.LeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        titleView.hideRightButton();
        webView = (WebView) findViewById(R.id.webview);
        setupWebView();
        if (pageType == 1) {
            titleView.setTitle("关于我们");
            webView.loadUrl(ApiRequest.getServerUrl(this) + "vp/about.html");
        } else if (pageType == 2) {
            titleView.setTitle("帮助");
            webView.loadUrl(ApiRequest.getServerUrl(this) + "vp/help/index.php");
        } else if (pageType == 3) {
            titleView.setTitle("个人信息");
            // The user id comes from shared preferences under the key_user_id string. With no
            // stored id a toast is shown and the method returns, leaving the title set but the
            // view empty.
            String userId = SPUtils.getInstance().getString(getString(R.string.key_user_id), "");
            if(StringUtils.isEmpty(userId)) {
                Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
                return;
            }
            // The id is appended as the uid query value without encoding, so id 42 gives the
            // server base followed by vp/user.php?uid=42.
            webView.loadUrl(ApiRequest.getServerUrl(this) + "vp/user.php?uid=" + userId);
        } else {
            titleView.setTitle("爱哎");
        }
    }

    public void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewCallback());
        webView.setWebChromeClient(new WebChromeCallback());

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();

        // A download started by the page is not fetched by the WebView; its URL is handed to
        // whatever app handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent filesIntent = new Intent(Intent.ACTION_VIEW);
                filesIntent.setData(Uri.parse(url));
                startActivity(filesIntent);
            }
        });
        setupWebSettings();
    }

    public void setupWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for the server pages and zoom is off, and the WebView stores no
        // passwords or form data.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
    }

    class WebChromeCallback extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    }

    class WebViewCallback extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link followed from a page loads in this same WebView instead of an outside
            // browser; returning true marks the navigation as handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            // Only URLs that do not contain "404.html" reach the default handler; any URL
            // containing it is not passed on.
            if (url.indexOf("404.html") == -1) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On a load error the page is stopped and its drawn content cleared before message 0
            // is sent to the activity's handler.
            view.stopLoading();
            view.clearView();
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
