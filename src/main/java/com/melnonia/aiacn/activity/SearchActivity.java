/*
 * Searches the server's videos by keyword, but only when the search button is tapped. search trims
 * the input and rejects an empty keyword with a toast before any request is sent. Otherwise it
 * sends a "search" request with that keyword. When errorcode is 0, resultlist is parsed into
 * VideoInfo objects that replace every row in SearchAdapter; other replies and network errors only
 * show a toast. Unlike the category screen, no stored download state is merged into the results.
 */
package com.melnonia.aiacn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.SearchAdapter;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.view.TitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyword search over the server's videos; the matches are listed by SearchAdapter.
 */
public class SearchActivity extends BaseActivity {
    private TitleView titleView;
    private EditText keywordInput;
    private ListView listView;
    private SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setLeftIconAction(R.drawable.back, new TitleView.LeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        // The title is fixed text here, not taken from the intent.
        titleView.setTitle("搜索");

        keywordInput = (EditText) findViewById(R.id.et_keyword);
        listView = (ListView) findViewById(R.id.list);
        adapter = new SearchAdapter(this);
        listView.setAdapter(adapter);

        Button searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request, and every reply that arrives replaces the whole
                // list, so after two quick taps the reply that arrives last wins.
                search();
            }
        });
    }

    private void search() {
        // Trimming means "  cat " is sent as "cat", and input made only of spaces counts as empty.
        String keyword = keywordInput.getText().toString().trim();
        if (keyword.length() == 0) {
            ToastUtils.showShortToast(this, "请输入关键字");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", keyword);
        new ApiRequest(this, "search", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                // A missing errorcode reads as -1 and is treated as a failure.
                if (response.optInt("errorcode", -1) == 0) {
                    JSONArray array = response.optJSONArray("resultlist");
                    // A reply without resultlist passes null to replaceItems.
                    List<VideoInfo> videos = array == null ? null
                            : JSON.parseArray(array.toString(), VideoInfo.class);
                    // The parsed objects go in as they are, with no download state filled in from
                    // the database.
                    adapter.replaceItems(videos);
                } else {
                    // Uses the local "search failed" text when the reply has no errormessage.
                    ToastUtils.showShortToast(SearchActivity.this, response.optString("errormessage", "搜索失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error shows this toast and leaves the current results in place.
                ToastUtils.showShortToast(SearchActivity.this, "网络错误，请稍后重试");
            }
        }).send();
    }
}
