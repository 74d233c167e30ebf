/*
 * Combines a row of tabs with a ViewPager of fragments. Callers first add tabs with addTab, which
 * only records titles, icons and fragments. They then call setUp once with the hosting
 * FragmentActivity, which creates the pager adapter and inflates one tab view per title. Tab
 * clicks, setCurrentFragment and page swipes all end in setTabSelection, which keeps selectedIndex
 * and the highlighted title in step with the page shown. The view must be created with an Activity
 * context, because init casts getContext() to Activity.
 */
package com.melnonia.aiacn.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.MainPagerAdapter;
import com.melnonia.aiacn.fragment.AbsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrollTabsViewPager extends LinearLayout {


    private List<AbsFragment> fragments;

    private List<Integer> iconResIds;

    private List<String> titles;

    private LinearLayout tabLayout;

    /**
     * The title currently coloured as selected; it goes back to black when another tab is chosen.
     */
    private TextView selectedTitleView;

    /**
     * Stays -1 until setUp runs, and getCurrentSelectedFragment treats -1 as no selection.
     */
    private int selectedIndex = -1;

    private ViewPager viewPager;

    public ScrollTabsViewPager(Context context) {
        super(context, null);
        init();
    }

    public ScrollTabsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Clears every tab's selected state, then marks only position. Position must be a valid child
     * index, or getChildAt returns null and the last setSelected throws.
     */
    private void setTabSelection(int position) {
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout tab = (LinearLayout)tabLayout.getChildAt(i);
            tab.setSelected(false);

            if (i == position) {
                // 设置tab栏标题的颜色
                if (selectedTitleView != null) {
                	// The previous title is reset before the new one is coloured, so at most one
                	// title is highlighted.
                	selectedTitleView.setTextColor(Color.BLACK);
                }
                selectedTitleView = (TextView)tab.findViewById(R.id.txt);
                selectedTitleView.setTextColor(Color.parseColor("#FE5733"));
            }

        }

        tabLayout.getChildAt(position).setSelected(true);
        selectedIndex = position;
    }

    /**
     * A context that is not an Activity throws ClassCastException on the cast below.
     */
    private void init() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LayoutInflater.from(getContext()).inflate(R.layout.viewpager_layout, this);
        tabLayout = (LinearLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            	// The shown fragment's resetUI runs before its tab is highlighted.
            	fragments.get(position).resetUI();
                setTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }
    
    /**
     * Highlights the tab first, then pages. If the page actually changes, onPageSelected runs
     * setTabSelection again with the same index and also calls that fragment's resetUI.
     */
    public void setCurrentFragment(int position){
        setTabSelection(position);
        viewPager.setCurrentItem(position);
    }

    /**
     * Returns null before setUp, when there are no fragments, or when selectedIndex is outside the
     * list.
     */
    public AbsFragment getCurrentSelectedFragment() {
        if (!EmptyUtils.isEmpty(fragments) && selectedIndex >= 0 && selectedIndex < fragments.size()) {
            return fragments.get(selectedIndex);
        }

        return null;
    }

    public List<AbsFragment> getAllFragments() {
        return fragments;
    }

    /**
     * The lists are created lazily on the first call. The title is also stored in the fragment's
     * arguments under "title", in a new Bundle if it had none. Returns this so calls can be
     * chained.
     */
    public ScrollTabsViewPager addTab(String title, int iconResId, AbsFragment fragment) {
        if (fragments == null) {
            fragments = new ArrayList<AbsFragment>();
        }

        if (titles == null) {
            titles = new ArrayList<String>();
        }

        if (iconResIds == null) {
            iconResIds = new ArrayList<Integer>();
        }

        titles.add(title);
        iconResIds.add(iconResId);

        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        fragments.add(fragment);

        return this;
    }

    /**
     * setUp fixes the limit at 3, so only a call made after setUp takes effect.
     */
    public void setOffScreenLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Requires at least one addTab call first, since titles is null until then.
     */
    public void setUp(final FragmentActivity fragmentActivity) {

        MainPagerAdapter adapter = new MainPagerAdapter(
                fragmentActivity.getSupportFragmentManager(), viewPager);
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);

        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            Map<String,String> map = new HashMap<String,String>();
            map.put("title", title);
            list.add(map);
            
            LinearLayout tab = (LinearLayout) LayoutInflater.from(
                    getContext()).inflate(R.layout.item_home_tab, null);
            TextView titleTv = (TextView) tab.findViewById(R.id.txt);
            ImageView iconImg = (ImageView) tab.findViewById(R.id.img);

            // addTab grows iconResIds together with titles, so index i exists here.
            if (!EmptyUtils.isEmpty(iconResIds)) {
                int iconId = iconResIds.get(i);
                Drawable iconDrawable = getResources().getDrawable(iconId);
                iconDrawable.setBounds(
                        0, 0, getResources().getDimensionPixelOffset(R.dimen.px72),
                        getResources().getDimensionPixelOffset(R.dimen.px72));
                iconImg.setImageDrawable(iconDrawable);
            }

            // The tag holds the tab's index, which its click listener reads to pick the page.
            tab.setTag(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer tag = (Integer)view.getTag();
                    setTabSelection(tag);
                    viewPager.setCurrentItem(tag);
                }
            });

            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            }
            else {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }

            // Each tab gets an equal share of the screen width plus weight 1, e.g. 1080 px over 4
            // tabs gives 270 px.
            int width = ScreenUtils.getScreenWidth(getContext()) / titles.size();
            LayoutParams params = new LayoutParams(width,
                    LayoutParams.MATCH_PARENT, 1);
            tabLayout.addView(tab, params);
        }

        // Records page 0 as selected without colouring its title; a later setTabSelection or page
        // change does that.
        selectedIndex = 0;
    }
 


}
