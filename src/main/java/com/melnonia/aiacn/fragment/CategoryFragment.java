/*
 * Shows categories in a grid that opens CategoryActivity for the tapped item, with a search entry
 * that opens SearchActivity. Once the view exists, it either requests "category_all" or, when
 * offline, refills the grid from the text that requestData cached after its last good reply. Until
 * one online load has succeeded, the offline path therefore shows an empty grid. Grid and adapter
 * are fields set in onViewCreated and read later by the click listener and the response callback.
 */
package com.melnonia.aiacn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.CategoryAdapter;
import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.SearchActivity;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.utils.CacheUtils;
import com.melnonia.aiacn.data.CategoryEntity;

import org.json.JSONObject;

public class CategoryFragment extends AbsFragment<MainActivity> {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        grid = (GridView) view.findViewById(R.id.grid);
        // The adapter starts empty and is filled only through setData, from either the response
        // callback or the cached text.
        adapter = new CategoryAdapter(getActivity());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, CategoryActivity.class);
                // Both extras come from the adapter item at the clicked position, so they always
                // describe the same category.
                intent.putExtra("category_id", adapter.getItem(position).id);
                intent.putExtra("title", adapter.getItem(position).name);
                activity.startActivity(intent);
            }
        });
        view.findViewById(R.id.search_entry).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        // When NetworkUtils.isConnected(getActivity()) is true the list is fetched; otherwise the response cached under
        // "category_all" is parsed, skipped when StringUtils.isEmpty rejects the string.
        if (NetworkUtils.isConnected(getActivity())) {
            requestData();
        } else {
            String json = CacheUtils.getInstance().readCache("category_all");
            if (!StringUtils.isEmpty(json)) {
                CategoryEntity categoryEntity = JSON.parseObject(json, CategoryEntity.class);
                if (categoryEntity != null) {
                    // Cached text is applied without an errorcode check, because requestData
                    // writes it only when errorcode is 0.
                    adapter.setData(categoryEntity.resultlist);
                }
            }
        }
    }

    private void requestData() {
        // The same string names the request and the cache entry written on success, which is the
        // entry the offline branch reads.
        new ApiRequest(getActivity(), "category_all", null, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                if (response != null) {
                    // Only a good reply is cached; the offline path reads back what was stored here.
                    CategoryEntity categoryEntity = JSON.parseObject(response.toString(), CategoryEntity.class);
                    if (categoryEntity != null && categoryEntity.errorcode == 0) {
                        CacheUtils.getInstance().writeCache("category_all", response.toString());
                        adapter.setData(categoryEntity.resultlist);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the grid keeps what it showed before, which is nothing on a
            // first load.
            @Override public void onErrorResponse(VolleyError volleyError) {
            }
        }).send();
    }

    /**
     * Nothing is reset here; the grid changes only through the load started in onViewCreated.
     */
    @Override public void resetUI() {
    }

    /**
     * Both fields are assigned in onViewCreated, so the listeners and the response callback rely
     * on the view having been created first.
     */
    private GridView grid;
    private CategoryAdapter adapter;
}
