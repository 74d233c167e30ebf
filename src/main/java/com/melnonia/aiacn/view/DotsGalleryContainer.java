/*
 * Shows a swipeable banner strip with a row of dot indicators and a search entry, and fills it
 * each time the view attaches to a window. Attaching inflates the gallery layout and prepares the
 * pager. It then loads banners from a network request, or from the cached raw response of that
 * request when offline. A successful parse builds one inflated page per banner, sets the shared
 * adapter, rebuilds the dots and schedules message 16, which drives auto-advance. The adapter
 * reads bannerViews directly, so that list must be filled before setAdapter is called.
 */
package com.melnonia.aiacn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.SearchActivity;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.utils.CacheUtils;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.data.GalleryEntity;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//自定义小圆点viewpager
public class DotsGalleryContainer extends RelativeLayout{
	private Context context;
	private ViewPager viewPager;

	/**
	 * Kept in step with bannerViews by both load paths; initDots draws one dot per entry here.
	 */
	private List<GalleryEntity.ResultlistBean>  banners=new ArrayList<>();
	/**
	 * Stays null until the first successful load; getCount and the auto-advance modulo both read
	 * it, so the adapter and message 16 must only be used after a load.
	 */
	private List<View> bannerViews;
	private LinearLayout dotsLayout;
	private GalleryPagerAdapter pagerAdapter;
	/**
	 * Each message 16 moves one page forward, from the last back to the first, and posts itself
	 * again 5000 ms later, so the loop runs until message 16 is removed (at the latest when the
	 * view detaches). Every extra send starts another chain running beside it.
	 */
	private Handler autoScrollHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Example with 3 pages on page 2: (2+1)%3 gives 0, so the pager scrolls back to the
			// first page.
			viewPager.setCurrentItem((viewPager.getCurrentItem()+1)%bannerViews.size(),true);
			autoScrollHandler.sendEmptyMessageDelayed(16,5000);
		}
	};

	public DotsGalleryContainer(Context context) {
		super(context);
		this.context = context;
	}
	
	public DotsGalleryContainer(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	public DotsGalleryContainer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layout must be inflated into this container before the findViewById calls in the
		// next three methods.
		View.inflate(getContext(), R.layout.gallery, this);

		initViewPager();
		loadBanners();
		bindSearchEntry();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// onAttachedToWindow loads the banners again, and a load that shows them restarts the loop.
		autoScrollHandler.removeMessages(16);
	}

	/**
	 * 搜索框入口
	 */
	private void bindSearchEntry() {
		findViewById(R.id.search_entry).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click requires the hosting context to be an Activity, or the cast fails.
				Activity activity = (Activity) getContext();
				activity.startActivity(new Intent(activity, SearchActivity.class));
			}
		});
	}

	private void initViewPager(){
		viewPager = (ViewPager) findViewById(R.id.real_gallery);
		// Reset to an empty list, so initDots draws no dots until a load replaces it.
		banners = new ArrayList<>();

		// Created now but only attached by setAdapter once banner pages exist.
		pagerAdapter=new GalleryPagerAdapter();

		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only reschedules when an advance is already pending, so a touch never starts the
				// loop. It just pushes the next advance to a full 5000 ms after the touch.
				if (autoScrollHandler.hasMessages(16))
				{
					autoScrollHandler.removeMessages(16);
					autoScrollHandler.sendEmptyMessageDelayed(16,5000);
				}
				// Returning false leaves the swipe itself to the ViewPager.
				return false;
			}
		});
	}


	/**
	 * 初始化小圆点指示器
	 */
	private void initDots() {
		if (banners != null && banners.size() > 0) {
			dotsLayout = (LinearLayout) findViewById(R.id.dots);
			dotsLayout.removeAllViews();
			
			// Each dot is px24 square, with a px44 gap on its left.
			int width  = getResources().getDimensionPixelSize(R.dimen.px24);
			int height = getResources().getDimensionPixelSize(R.dimen.px24);
			int margin = getResources().getDimensionPixelSize(R.dimen.px44);
			
			// One LayoutParams object is shared by every dot added below.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutParams.gravity = Gravity.RIGHT;
			layoutParams.setMargins(margin, 0, 0, 0);
			
			for (int i = 0; i < banners.size(); i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(R.drawable.banner_dot);
				dotsLayout.addView(imageView, layoutParams);
				dotsLayout.getChildAt(i).setSelected(false);
			}
			// Marks the first dot, matching page 0 that the pager shows right after setAdapter.
			dotsLayout.getChildAt(0).setSelected(true);
			
			// Each call to initDots replaces the previous page listener.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                	
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                }

                @Override
                public void onPageSelected(int position) {
                    // The dot count equals the page count, so positions 0..n-1 map to themselves.
                    // For example, with 4 dots, page 3 selects dot 3 and clears the other three.
                    int newPosition =  position % dotsLayout.getChildCount();
                    for (int i = 0; i < dotsLayout.getChildCount(); i++) {
						View imageView = dotsLayout.getChildAt(i);
						if (newPosition == i) {
							imageView.setSelected(true);
						} else {
							imageView.setSelected(false);
						}
					}
                }
                
            });
		}
	}
	
	/**
	 * 读取广告轮播图数据
	 */
	private void loadBanners() {
		// When NetworkUtils.isConnected(context) is true, banners come from the request. Otherwise they come from the
		// raw response cached under "lunbo_pic" by loadFromNetwork.
		if(NetworkUtils.isConnected(context)) {
			loadFromNetwork();
		}else{
			// Reads what loadFromNetwork stored. That may be any non-empty response, including one
			// that has a non-zero errorcode.
			String responseString=CacheUtils.getInstance().readCache("lunbo_pic");
			if(!StringUtils.isEmpty(responseString)){
				GalleryEntity entity= JSON.parseObject(responseString, GalleryEntity.class);
				// Only errorcode 0 with EmptyUtils.isNotEmpty(resultlist) true replaces the banners. Any other
				// cached content leaves the pager unchanged.
				if (entity!=null&&entity.errorcode==0&&EmptyUtils.isNotEmpty(entity.resultlist)){
					// Both lists are replaced before setAdapter, so getCount and instantiateItem
					// see the new pages.
					banners=entity.resultlist;
					bannerViews=new ArrayList<>();
					for (int i=0;i<entity.resultlist.size();i++){
						final GalleryEntity.ResultlistBean bean= entity.resultlist.get(i);
						View view=View.inflate(context,R.layout.item_banner,null);
						ImageView imageView= (ImageView) view.findViewById(R.id.img);
						// The icon string is parsed as a URI and handed to the ImageView directly.
						imageView.setImageURI(Uri.parse(bean.icon));
						bannerViews.add(view);
						// Offline clicks open the subject the same way as online ones, but record
						// no analytics event and no behaviour entry.
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Activity activity = (Activity) context;
								Intent categoryIntent = new Intent(activity, CategoryActivity.class);
								categoryIntent.putExtra("category_id", bean.id);
								categoryIntent.putExtra("title", bean.name);
								categoryIntent.putExtra("is_subject", true);
								Log.d("DotsGalleryContainer","open:"+bean.toString());
								activity.startActivity(categoryIntent);
							}
						});
					}
					viewPager.setAdapter(pagerAdapter);
					initDots();
					//开始计时轮播
					autoScrollHandler.sendEmptyMessageDelayed(16,5000);
				}
			}else{
				// With nothing cached, any pending advance is cancelled and the existing pages
				// stay.
				if (autoScrollHandler.hasMessages(16))
				{
					autoScrollHandler.removeMessages(16);
				}
			}
		}

	}
	
	//加载轮播图
	private void loadFromNetwork() {
		// Sends the "lunbo_pic" request with no parameters; exactly one of the two listeners below
		// handles its outcome.
		new ApiRequest(context, "lunbo_pic", null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (!EmptyUtils.isEmpty(response)) {
					// Caches the raw response before parsing, so the offline path can rebuild the
					// same banners later.
					CacheUtils.getInstance().writeCache("lunbo_pic", response.toString());
					GalleryEntity entity= JSON.parseObject(response.toString(), GalleryEntity.class);
					if (entity!=null&&entity.errorcode==0&&EmptyUtils.isNotEmpty(entity.resultlist)){
						banners=entity.resultlist;
						bannerViews=new ArrayList<>();
						for (int i=0;i<entity.resultlist.size();i++){
							final GalleryEntity.ResultlistBean bean= entity.resultlist.get(i);
							View view=View.inflate(context,R.layout.item_banner,null);
							ImageView imageView= (ImageView) view.findViewById(R.id.img);
							imageView.setImageURI(Uri.parse(bean.icon));
							bannerViews.add(view);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Before opening the subject, logs a "gallery" analytics event
									// carrying subject_id and saves a BEHAV_AD behaviour record.
									Map<String, String> map = new HashMap<>();
									map.put("subject_id",bean.id);
									MobclickAgent.onEvent(AIAApplication.getInstance(), "gallery", map);
									Activity activity = (Activity) context;
									Intent categoryIntent = new Intent(activity, CategoryActivity.class);
									categoryIntent.putExtra("category_id", bean.id);
									categoryIntent.putExtra("title", bean.name);
									categoryIntent.putExtra("is_subject", true);
									LocalDataDao.getInstance().saveBehaviour(new BehaviourInfo(BehaviourInfo.BEHAV_AD, null));
									activity.startActivity(categoryIntent);
								}
							});
						}
						viewPager.setAdapter(pagerAdapter);
						initDots();
						//开始计时轮播
						autoScrollHandler.sendEmptyMessageDelayed(16,5000);
					}else{
						// A bad errorcode or an empty list stops auto-advance but keeps whatever
						// pages are already shown.
						if (autoScrollHandler.hasMessages(16))
						{
							autoScrollHandler.removeMessages(16);
						}
					}
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request likewise only stops auto-advance.
				if (autoScrollHandler.hasMessages(16))
				{
					autoScrollHandler.removeMessages(16);
				}
			}
		}).send();
	}

	/**
	 * Serves the pre-inflated views from bannerViews. instantiateItem adds the page and returns
	 * the view itself as its key, which is why isViewFromObject can compare by identity, and
	 * destroyItem removes that same view.
	 */
	private class GalleryPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return bannerViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(bannerViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LogUtils.i("-------------------position:"+position+"    imgview.size:"+bannerViews.size());
			container.addView(bannerViews.get(position));
			return bannerViews.get(position);
		}
	}
}
