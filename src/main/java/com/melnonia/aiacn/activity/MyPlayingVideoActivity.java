/*
 * Shows a titled list backed by a PlayingVideoAdapter, taking the title and an integer type from
 * the launching intent. The adapter is given a new empty list, so the screen opens with no rows.
 */
package com.melnonia.aiacn.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.PlayingVideoAdapter;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.TitleView;

import java.util.ArrayList;

/**
 * 正在播放视频列表
 */
public class MyPlayingVideoActivity extends BaseActivity {

    private int type;

    private TitleView titleView;

    private ListView listView;

    private PlayingVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myplaying);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(getIntent().getStringExtra("title"));
        // Defaults to 0 when the intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 0);

        listView = (ListView) findViewById(R.id.list);
        adapter = new PlayingVideoAdapter(this);
        // A fresh empty list is set before the adapter is attached, so the ListView starts with
        // zero rows.
        ArrayList<VideoInfo> videos = new ArrayList<>();
        adapter.replaceItems(videos);
        listView.setAdapter(adapter);
    }

}
