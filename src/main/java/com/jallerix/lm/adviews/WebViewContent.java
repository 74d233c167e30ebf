/*
 * Builds an ad page inside a host Activity: a black title bar with a back icon and the page title,
 * a thin blue progress bar, and a WebView that loads the URL passed in the launching Intent. The
 * constructor builds the views, installs them as the activity's content, then reads the Intent
 * extras and wires the WebView clients. Page script reaches Java through the "lmad" bridge, while
 * Java calls the page functions showred and getAdpic through javascript: URLs. openJS stores the
 * Advertisement that recordclick later reports. Downloads started by the page go to an external
 * viewer on API 24 and up, or to LmDownloadService after a Wi-Fi check.
 */
package com.jallerix.lm.adviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerix.lm.ad.Advertisement;
import com.jallerix.lm.ad.AppDispatcher;
import com.jallerix.lm.ad.AppInfo;
import com.jallerix.lm.ad.LmDownloadService;
import com.jallerix.lm.ad.LogUtil;
import com.jallerix.lm.ad.a.MD5Util;
import com.jallerix.lm.core.LmDispatcher;
import com.jallerix.lm.model.JalleRixGlobal;
import com.jallerix.lm.morethreads.db.DownloadedTable;
import com.jallerix.lm.morethreads.db.FileInfoTable;
import com.jallerix.lm.server.GetAdHongBao_Com;
import com.jallerix.lm.server.GetOpenHB_Click;
import com.jallerix.lm.server.UpLoad_show_Com;
import com.jallerix.lm.utils.AdCache;
import com.jallerix.lm.utils.NetWorkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class WebViewContent {
	//WebView对象
	private WebView mWebView;
	//网址
	private String webUrl;
	//广告id
	private int advertisement_id;
	//Ac
	private Activity context;
	//progressBar
	private ProgressBar progressBar;
	private LinearLayout llLayout;
	private RelativeLayout rl_title;
	private ImageView imageViewBack;
	private TextView tvTextView;
	private DisplayImageOptions options;
	/**
	 * Forwarded to LmDispatcher with "successa" when onBack finishes the activity.
	 */
	private String goto_webview_with_url_type;
	/**
	 * Never null after initView reads it: a missing extra or a read failure leaves "0"; it is sent
	 * as the third argument of every GetOpenHB_Click report.
	 */
	private String goto_webview_with_url_icon_id;
	/**
	 * Null until openJS runs; recordclick reads whatever openJS stored last.
	 */
	private Advertisement advertisement;
	
	/**
	 * Order matters: adView must create llLayout before setContentView, and initView needs the
	 * mWebView that adView creates.
	 */
	public WebViewContent(Activity context){
		this.context = context;
		adView(context);
		context.setContentView(llLayout);
		initView();
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 45dp at density 2.0 gives
	 * 90.5, so 90; 35dp at density 1.5 gives 53.
	 */
	public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
	
	/**
	 * Holds only the most recent non-Wi-Fi confirmation dialog; each download on mobile data
	 * replaces it.
	 */
	private Dialog dialog;

	/**
	 * Several settings are set more than once, and the last call wins: zoom ends disabled by the
	 * calls near the end, the layout algorithm ends as NARROW_COLUMNS, and cache mode is
	 * LOAD_CACHE_ELSE_NETWORK.
	 */
	@SuppressLint({ "SdCardPath", "SetJavaScriptEnabled" })
	private void initWebSetting() {
		WebSettings setting = mWebView.getSettings();
		
		setting.setBuiltInZoomControls(true); // 显示放大缩小 controler  
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		setting.setUseWideViewPort(true); // 可任意比例缩放  
		setting.setSupportZoom(true); // 设置支持缩放  
		setting.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式  
		setting.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
		setting.setSaveFormData(true);// 是否保存表单数据  
		setting.setJavaScriptEnabled(true); // 启用JS脚本  
		setting.setBuiltInZoomControls(true); // 设置显示缩放按钮
		setting.setDefaultTextEncodingName("utf-8");//设置编码格式  
		
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptEnabled(true);

		setting.setDomStorageEnabled(true);
		setting.setAllowFileAccess(true); // 允许访问文件  

		setting.setTextZoom(100);
		setting.setAppCacheEnabled(true); // 开启H5(APPCache)缓存功能 
		//缩放参数
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false); // 禁用缩放
		setting.setSupportZoom(false); // 禁用直接点击缩放
		setting.setDisplayZoomControls(false);

		//LOAD_NORMAL：正常情况 ， LOAD_CACHE_ELSE_NETWORK：从缓存中载入, LOAD_NO_CACHE：不适用缓存, LOAD_CACHE_ONLY：仅从缓存载入
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Page script sees this object as window.lmad; on API 17 and up only methods marked
		// @JavascriptInterface are callable.
		mWebView.addJavascriptInterface(new AndroidtoJs(),"lmad"); 
	}
	
	
	/**
	 * Prepares a NotificationManager and a builder with a fixed title; nothing is posted here.
	 */
	private void initNotification() {
		notification_service = (NotificationManager) context.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context.getApplicationContext());
		builder.setContentTitle("游戏下载中");
	}
	
	
	private NotificationManager notification_service;
	private NotificationCompat.Builder builder;
	
	
	@SuppressLint("UseValueOf")
	public void adView(Context context) {
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory at the
		// cost of alpha.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		
		LinearLayout.LayoutParams layoutParams_LinearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		llLayout = new LinearLayout(context);
		llLayout.setOrientation(LinearLayout.VERTICAL);
		llLayout.setLayoutParams(layoutParams_LinearLayout);
		
		
		RelativeLayout.LayoutParams layoutParams_RelativeLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px(context, 45));
		rl_title = new RelativeLayout(context);
		rl_title.setLayoutParams(layoutParams_RelativeLayout);
		rl_title.setBackgroundColor(Color.parseColor("#000000"));
		
		
		RelativeLayout.LayoutParams layoutParams_ImagebButton = new RelativeLayout.LayoutParams(dip2px(context, 35),dip2px(context, 35));
		layoutParams_ImagebButton.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewBack = new ImageView(context);
		imageViewBack.setLayoutParams(layoutParams_ImagebButton);
		imageViewBack.setPadding(dip2px(context, 8), dip2px(context, 8), dip2px(context, 8), dip2px(context, 8));
		rl_title.addView(imageViewBack);
		this.showImage("http://images.example/dex/back.png", options,imageViewBack);
		
		
		RelativeLayout.LayoutParams layoutParams_textView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_textView.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTextView = new TextView(context);
		tvTextView.setLayoutParams(layoutParams_textView);
		tvTextView.setTextColor(Color.parseColor("#ffffff"));
		rl_title.addView(tvTextView);
		
		
		// Children are added in stack order: title bar, then progress bar, then WebView.
		llLayout.addView(rl_title);
	
		LinearLayout.LayoutParams layoutParams_ProgressBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px(context, 2));
		progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		// With max 100 and determinate mode, WebView progress percentages map straight onto the
		// bar.
		progressBar.setMax(100);
		progressBar.setIndeterminate(false); 
		Drawable bar_indeterminate_horizontal_drawable  = context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal);
		progressBar.setIndeterminateDrawable(bar_indeterminate_horizontal_drawable); 
		// The ClipDrawable reveals the solid color from the left in proportion to its level, which
		// ProgressBar sets from progress; progress 50 fills half the width.
		ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(0xFF0000FF), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progressBar.setProgressDrawable(clipDrawable);
		progressBar.setMinimumHeight(20);
		progressBar.setLayoutParams(layoutParams_ProgressBar);
		llLayout.addView(progressBar);
		
		
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mWebView = new WebView(context);
		mWebView.setLayoutParams(layoutParams);
		mWebView.setVisibility(View.VISIBLE);
		llLayout.addView(mWebView);
		
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Walks page history first; at the first page it only dispatches an event and,
				// unlike onBack, does not finish the activity itself.
				if(mWebView.canGoBack()){
				  mWebView.goBack();
				}
				else{
					AppDispatcher.dispatcher("webcontenta", "bbbbb");
				}
			}
		});
	}
	
	//添加下载任务
	public void addDownloadTask(FileInfoTable fileInfoTable) {
			// Needs the download service already running; otherwise it logs and returns with no
			// feedback to the user.
			if(LmDownloadService.instance == null){
				LogUtil.e(">>>>>>>>>>","服务没开启");
				return;
			}
					
      		// The URL is the key for both the active queue and the downloaded records, so the same
      		// URL is never queued twice.
      		if(LmDownloadService.instance.hasDownList(fileInfoTable.getUrl())){
      			LogUtil.e(">>>>>>>>","已经在下载任务中");
      			Toast.makeText(context, "已经在下载任务中", Toast.LENGTH_SHORT).show();
      			return;
      		}
      		
            if(!DownloadedTable.dao.isStoreByUrl(fileInfoTable.getUrl())){
            	LmDownloadService.instance.addTask(fileInfoTable);
            }else{
            	LogUtil.e(">>>>>>>>","已经下载过了");
            	// The global path and file name are joined with no separator added.
            	File file = new File(JalleRixGlobal.getInstance().path+fileInfoTable.getFileName());
            	if (file.exists()) {
            		// The file is still on disk, so a record is saved again and an .apk is handed
            		// straight to install instead of downloading.
            		DownloadedTable downloadedTable = new DownloadedTable(fileInfoTable.getUrl(), file.getAbsolutePath());
         			downloadedTable.save();
         			LogUtil.e(">>>>>>>>","已经下载过了");
         			if(fileInfoTable.getFileName().endsWith(".apk")){
         				LmDownloadService.instance.installApk(file);
         			}
				} else {
					// The record exists but the file is gone, so the stale record is removed
					// before downloading again.
					DownloadedTable.dao.deleteByUrl(fileInfoTable.getUrl());
					LmDownloadService.instance.addTask(fileInfoTable);
				}
            } 
	}
	
	public void initView(){
		Intent intent = context.getIntent();
		if(intent!=null){
			webUrl = intent.getStringExtra("goto_webview_with_url");
			// This extra must be present and numeric, or parseInt throws NumberFormatException,
			// which is not caught here.
			advertisement_id = Integer.parseInt(intent.getStringExtra("goto_webview_with_url_id"));
			goto_webview_with_url_type = intent.getStringExtra("goto_webview_with_url_type");
			try{
				goto_webview_with_url_icon_id = intent.getStringExtra("goto_webview_with_url_icon_id");
				if (goto_webview_with_url_icon_id == null) goto_webview_with_url_icon_id = "0";
			}
		    catch(Exception e){
		    	e.printStackTrace();
		    	goto_webview_with_url_icon_id = "0";
		    }
			LogUtil.e(">>>>>>>>>>webUrl", webUrl);
		}
		// With an empty or missing URL nothing below runs: no settings, no clients, and the
		// WebView stays blank.
		if(!TextUtils.isEmpty(webUrl)){
			
			initWebSetting();
			
			// Mixed-content modes exist only from API 21.
			if (Build.VERSION.SDK_INT >= 21) {
		        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			
			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Cancelling stops any load whose certificate fails validation.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean haveUrl = false;
					System.out.println(">>>>>>>>>>>>>>>>url:"+url);
					// Only non-http(s) schemes, such as tel: links, go to the system; returning
					// true stops the WebView from loading them, while http(s) returns false so the
					// WebView loads them itself.
					if (!url.startsWith("http:") && !url.startsWith("https:")) {
						try {
							// 以下固定写法
							Intent intent = new Intent();
							intent.setData(Uri.parse(url));
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						haveUrl = true;
					} 
					return haveUrl;
				}

			});
			
			
			System.out.println(">>>>>>>>>>>>>webUrl:"+webUrl);
			
			mWebView.loadUrl(webUrl);
			
			mWebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(final String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Log.e("onDownloadStart", "onDownloadStart: ====>" + url);
					
					// API 24 and up hands the download URL to another app via ACTION_VIEW; API 23
					// and below use the internal download service.
					if(Build.VERSION.SDK_INT>23){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
                    }else{
                    	isTrue = true;
    					// The file name is the URL's MD5, an underscore, the ad id and ".apk"; for
    					// ad id 7 that is "<md5>_7.apk", so a repeat of the same URL and ad maps
    					// to the same file and addDownloadTask can spot earlier downloads.
    					final String prefix = MD5Util.MD5(url);
        				System.out.println(">>>>>>>>>>>>>prefix:"+prefix);
    						
        				// Off Wi-Fi the user must confirm first; cancelling does nothing.
        				if (!NetWorkUtil.isWifiConnected(context)) {
        					AlertDialog.Builder builder  = new AlertDialog.Builder(context);
        					builder.setTitle("下载提示").setMessage("当前是非WIFI状态，是否继续下载？").setPositiveButton("确定", new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									JalleRixGlobal.getInstance().loadApkFileNameList.add(JalleRixGlobal.getInstance().path+prefix + "_"+advertisement_id+ ".apk");
									FileInfoTable fileInfoTable = new FileInfoTable(url,prefix + "_"+advertisement_id + ".apk");
									addDownloadTask(fileInfoTable);
								}
							}).setNegativeButton("取消", new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
        					
        					dialog = builder.create();
        					// The dialog is shown only when the activity has window focus;
        					// otherwise no download starts for this click.
        					if(context.hasWindowFocus()){
        						dialog.show();
        					}
        					
        				} else {
        					LogUtil.e(">>>>>>>","apk文件不存在");
        					// On Wi-Fi the download starts directly, with the path registered
        					// globally before the task is added, as in the dialog branch.
        					JalleRixGlobal.getInstance().loadApkFileNameList.add(JalleRixGlobal.getInstance().path+prefix + "_"+advertisement_id+ ".apk");
        					FileInfoTable fileInfoTable = new FileInfoTable(url,prefix + "_"+advertisement_id + ".apk");
        					addDownloadTask(fileInfoTable);
        				} 
        			}
    			}
			});
			
			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override					
				public boolean onJsAlert(WebView view, String url,
						   String message, JsResult result) {
					System.out.println(">>>>>>>>>>message");
					return super.onJsAlert(view, url, message, result);
				}
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// 100 hides the bar, and any lower value shows it again, so a new navigation
					// brings the bar back.
					if (newProgress == 100) {
		                progressBar.setVisibility(View.GONE);
		            } else {
		                if (progressBar.getVisibility() == View.GONE) {
		                	progressBar.setVisibility(View.VISIBLE);
		                }
		                progressBar.setProgress(newProgress);
		            }
				}
				
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					if(tvTextView!=null){
						// An empty title shows fixed fallback text; titles under 10 characters
						// show whole; longer ones show their first 10 plus "...", so a
						// 12-character title shows 10 characters and the ellipsis.
						if(!title.equals("")){
							if(title.length()<10){
								tvTextView.setText(title);
							}else{
								tvTextView.setText(title.substring(0,10)+"...");
							}
						}else{
							tvTextView.setText("示例公司");
						}
					}
				}
			});
		}
	}
	/**
	 * Page history goes first. At the root, the first press asks the page to run showred and
	 * records the time; isback is never reset, so after that any press more than 1000 ms after the
	 * first one dispatches "successa" and finishes. Pressing at t+500 ms does nothing; at t+1500
	 * ms it exits.
	 */
	public void onBack(){
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			if(!isback){
				 openBackDialog();
				 isback = true;
				 currentTime = System.currentTimeMillis();
			}else{
				if(System.currentTimeMillis()-currentTime>1000){
					 LmDispatcher.dispatcher("successa",goto_webview_with_url_type);
		             context.finish();
				}
			}
		}
	}
	
	/**
	 * Must be the last call: afterwards mWebView and context are null, so any other method here
	 * would throw NullPointerException.
	 */
	public void onDestroy(){
		if (mWebView != null) mWebView.destroy();
		mWebView = null;
		webUrl = null;
		advertisement_id = 0;
		context = null;
		progressBar = null;
		llLayout = null;
		rl_title = null;
		imageViewBack = null;
		tvTextView = null;
		options = null;
	}
	
	
	
    private boolean isTrue = false;
    /**
     * Set by the first root-level back press; together with currentTime it gates the exit in
     * onBack.
     */
    private boolean isback = false;
    private long currentTime;
	
	/**
	 * Posting runs the javascript: URL on the WebView's UI thread, so this can be called from any
	 * thread.
	 */
	public void openBackDialog(){
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl("javascript:showred()");
			}
		});
	}
	
	//java调用JS从而刷新UI线程数据
	public void openJS(final Advertisement advertisement){
		System.out.println(">>>>>>>>>>>>红包打开JS:"+advertisement.toString());
		this.advertisement = advertisement;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					LmDispatcher.dispatcher(UpLoad_show_Com.class,
									new Object[]{advertisement, 0, context});
					String appKey = AdCache.getInstance().getValue("appkey");
					String device = AppInfo.getInstance().getDevice(context);
					String dospurs = String.valueOf(goto_webview_with_url_icon_id);
					LmDispatcher.dispatcher(GetOpenHB_Click.class,
						new Object[]{appKey, device, dospurs,"4",advertisement.getPlanid()});
				 }catch(Exception e){
			    	e.printStackTrace();
			     }
			}
		}).start();
		// The page update is posted to the UI thread, since the reporting thread above must not
		// touch the WebView.
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				// Each value is escaped, so quotes or backslashes in ad text cannot close the
				// single-quoted JS string early.
				mWebView.loadUrl("javascript:getAdpic('"+escapeJs(advertisement.getImgurl())+"','"+escapeJs(advertisement.getGotourl())+"','"+escapeJs(advertisement.getWenzi())+"')");
			}
		});
	}
	
	//转义后放入JS单引号字符串
	private static String escapeJs(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	
	/**
	 * 展示图片
	 * @param imageUrl
	 * @param options
	 * @param showView
	 */
	public void showImage(String imageUrl,DisplayImageOptions options,ImageView showView){
		if (imageUrl.indexOf("http") == -1) {
			imageUrl = "file://" + imageUrl;
		}
		ImageLoader.getInstance().displayImage(imageUrl, showView, options,new MyImageLoadingListener());
	}
	/**
	 * Each override only calls super, so loading behaves like the default listener.
	 */
	private class MyImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}
	}
	
	/**
	 * JS端调用内容
	 *
	 */
    class AndroidtoJs{
		
	      /**
	       * Called from page script as lmad.getLuodiUrl(); bridge methods run on a WebView
	       * background thread, not the UI thread.
	       */
	      @JavascriptInterface
	      public void getLuodiUrl() {
	    	  System.out.println(">>>>>>>>>>>>监控到JS回调");
	    	  LmDispatcher.dispatcher(GetAdHongBao_Com.class,context);
	      }
	      
	      @JavascriptInterface
		  public void recordclick() {
	    	  System.out.println(">>>>>>>>>>>>>>>><<<<<<<<<<上传点击计费");
	          new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							LmDispatcher.dispatcher(UpLoad_show_Com.class,
											new Object[]{advertisement, 1, context});
							String appKey = AdCache.getInstance().getValue("appkey");
							String device = AppInfo.getInstance().getDevice(context);
							String dospurs = String.valueOf(goto_webview_with_url_icon_id);
							LmDispatcher.dispatcher(GetOpenHB_Click.class,
								new Object[]{appKey, device, dospurs,"5",advertisement.getPlanid()});
						 }catch(Exception e){
					    	e.printStackTrace();
					     }
					}
				}).start();
		  }
	}
}
