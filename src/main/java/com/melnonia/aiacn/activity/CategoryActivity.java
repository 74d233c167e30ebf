/*
 * Shows one category's videos, or one subject's when is_subject is true. onCreate reads the
 * launching intent's extras, wires the back button, attaches a FindVideoAdapter and then calls
 * requestVideos. That sends a "category_video" request; when errorcode is 0, resultlist is parsed
 * into VideoInfo objects, each is given its stored download state, and the adapter's items are
 * replaced. Any other errorcode shows the server's message, and a network failure shows a fixed
 * error; neither changes the list.
 */
package com.melnonia.aiacn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.FindVideoAdapter;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.view.TitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The videos of one category, or of one subject when is_subject is set. A tap previews a video,
 * its button downloads it (both in FindVideoAdapter).
 */
public class CategoryActivity extends BaseActivity {
    private TitleView titleView;
    private ListView listView;
    private FindVideoAdapter adapter;
    private String categoryId;
    private boolean isSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Read once here; requestVideos sends it unchanged, null included when the extra is
        // missing.
        categoryId = getIntent().getStringExtra("category_id");
        isSubject = getIntent().getBooleanExtra("is_subject", false);
        String title = getIntent().getStringExtra("title");

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setLeftIconAction(R.drawable.back, new TitleView.LeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        // With no title extra, the TitleView keeps the title it already had.
        if (title != null) {
            titleView.setTitle(title);
        }

        listView = (ListView) findViewById(R.id.list);
        adapter = new FindVideoAdapter(this);
        listView.setAdapter(adapter);
        // The adapter must already be attached, because the response callback writes straight into
        // it.
        requestVideos();
    }

    private void requestVideos() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category_id", categoryId);
        // The flag goes out as text, so true is sent as "1" and false as "0".
        params.put("is_subject", isSubject ? "1" : "0");
        new ApiRequest(this, "category_video", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply is dropped silently and the current rows stay.
                if (response == null) {
                    return;
                }
                // A reply without errorcode reads as -1, so it takes the failure branch.
                if (response.optInt("errorcode", -1) == 0) {
                    JSONArray array = response.optJSONArray("resultlist");
                    // A missing resultlist leaves videos null; the null is still handed to
                    // replaceItems below.
                    List<VideoInfo> videos = array == null ? null
                            : JSON.parseArray(array.toString(), VideoInfo.class);
                    if (videos != null) {
                        // Stored download state, so finished videos show a disabled button.
                        for (VideoInfo video : videos) {
                            DownloadManager2.getInstance().fillFromDb(video, 0);
                        }
                    }
                    adapter.replaceItems(videos);
                } else {
                    // Falls back to the local "load failed" text when the reply has no
                    // errormessage.
                    ToastUtils.showShortToast(CategoryActivity.this, response.optString("errormessage", "加载失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error gives this one toast; the list is left as it was.
                ToastUtils.showShortToast(CategoryActivity.this, "网络错误，请稍后重试");
            }
        }).send();
    }
}
