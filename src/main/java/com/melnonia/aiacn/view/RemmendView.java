/*
 * Shows the given list of videos in a ListView backed by TwoColumnAdapter, built once in the
 * constructor and filling this layout.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnonia.aiacn.adapter.TwoColumnAdapter;
import com.melnonia.aiacn.entity.VideoInfo;

import java.util.List;

/**
 * 首页视频推荐view
 */
public class RemmendView extends LinearLayout {

    private TwoColumnAdapter adapter;

    private ListView listView;
    
    private Context context;
    
    private List<VideoInfo> videoList;
    
    public RemmendView(Context context, List<VideoInfo> videoList) {
        super(context);
        this.context = context;
        this.videoList = videoList;
        initList();
    }
    
    /**
     * The list has no scroll bars or dividers, and the constructor's list goes to the adapter
     * through replaceItems. Margins of 20 px top and bottom keep it off the layout's edges.
     */
    private void initList() {
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDivider(null);
        adapter = new TwoColumnAdapter(context);
        listView.setAdapter(adapter);
        
        adapter.replaceItems(videoList);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 20, 0, 20);
        addView(listView, layoutParams);
    }

}
