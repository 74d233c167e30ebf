/*
 * A LinearLayout holding one full-size WebView that loads the given URL at construction, with
 * JavaScript and file access enabled. Link navigation stays inside the same WebView, and pages
 * whose URL contains "404.html" are kept out of visited history. On a load error the view stops,
 * clears and posts message 0 to a handler that ignores it.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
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

public class MyWebView extends LinearLayout {
	
	private Context context;
	private WebView webView;
	private String url;
	
	public MyWebView(Context context, String url) {
		super(context);
		this.context = context;
		// url must be set before initWebView, because initWebView loads it.
		this.url     = url;
		
		initWebView();
	}

	private void initWebView() {
		webView = new WebView(context);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setHorizontalScrollBarEnabled(false);
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    
		webView.setBackgroundColor(Color.TRANSPARENT);
	    webView.requestFocus();
	    
	    // The empty listener means download links start nothing.
	    webView.setDownloadListener(new DownloadListener() {  
	    	@Override
	    	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	    	}  
		}); 
	    
	    // Settings are applied before loadUrl, so JavaScript and the other options hold from the
	    // first page on.
	    applySettings();
	    
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		webView.loadUrl(url);
		addView(webView, params);
	}
	
	//设置WebView属性
	public void applySettings() {
		
		WebSettings settings = webView.getSettings();
		
		//禁用密码保存
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		
		settings.setSupportZoom(false);	//隐藏缩放控件
		settings.setAllowFileAccess(true);
	}
	
	/**
	 * The switch has only a default branch that returns, so message 0 from onReceivedError has no
	 * effect.
	 */
	protected Handler  handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};
	
	class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
             super.onPageStarted(view, url, favicon);
        }
 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        	//404.html加载失败不添加入历史记录
			if (url.indexOf("404.html") == -1) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		}
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	super.onReceivedSslError(view, handler, error);
        }
 
        @Override
        public void onPageFinished(WebView view, String url) {
             super.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// Stops the failed load and clears what was shown before posting message 0.
        	view.stopLoading();
            view.clearView();	//清除错误页面
            
            //通知加载出错
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
	
	/**
	 * Each override here only calls super.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}
	}
}
