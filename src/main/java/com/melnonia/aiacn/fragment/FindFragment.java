/*
 * Builds a list whose first row is a DotsGalleryContainer header and whose other rows come from a
 * FindResultAdapter fed by the "faxian" response. onViewCreated hands the view to initList, which
 * wires the views and then either requests fresh data or applies the copy cached by the last
 * accepted reply. Both request callbacks use the loadingLayout field: an accepted reply sets
 * status 0, and any Volley error sets status 2. Pulling to refresh is switched off, and its
 * listener only ends a refresh at once.
 */
package com.melnonia.aiacn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.FindResultAdapter;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.utils.CacheUtils;
import com.melnonia.aiacn.data.FindEntity;
import com.melnonia.aiacn.view.DotsGalleryContainer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weavey.loading.lib.LoadingLayout;

import org.json.JSONObject;

/**
 * Shows a gallery header over a list loaded from "faxian", falling back to the cached copy when
 * NetworkUtils.isConnected(getActivity()) is false.
 */
public class FindFragment extends AbsFragment<MainActivity> {

    private DotsGalleryContainer gallery;
    private ListView list;
    private LoadingLayout loadingLayout;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    /**
     * Only defers to BaseFragment, which stores the host activity in mActivity.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initList(view);
    }

    private void initList(View v) {
        PullToRefreshListView refresh = (PullToRefreshListView) v.findViewById(R.id.list);
        // With pulling disabled, the listener below never starts a load; it only closes a refresh
        // immediately.
        refresh.setMode(PullToRefreshBase.Mode.DISABLED);
        // The header and adapter are set on this inner ListView, not on the PullToRefreshListView
        // around it.
        list = refresh.getRefreshableView();
        loadingLayout = (LoadingLayout) v.findViewById(R.id.loading);

        refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Both callbacks, a and b, call onRefreshComplete and nothing else, so no data is
            // fetched on refresh.
            @Override public void a(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                listViewPullToRefreshBase.onRefreshComplete();
            }

            @Override public void b(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                listViewPullToRefreshBase.onRefreshComplete();
            }
        });

        gallery = new DotsGalleryContainer(getActivity());
        // The header is added before setAdapter, which older Android versions require, so the
        // gallery is row 0 above the adapter's items.
        list.addHeaderView(gallery);

        adapter = new FindResultAdapter(getActivity());
        list.setAdapter(adapter);

        if (NetworkUtils.isConnected(getActivity())) {
            requestFindData();
        } else {
            String json = CacheUtils.getInstance().readCache("faxian");
            if (!StringUtils.isEmpty(json)) {
                FindEntity result = JSON.parseObject(json, FindEntity.class);
                // Offline data is applied only when its result list passes EmptyUtils.isNotEmpty; loadingLayout
                // status is left unchanged on this path.
                if (result != null && com.blankj.utilcode.utils.EmptyUtils.isNotEmpty(result.resultlist)) {
                    // setData takes the whole FindEntity, not only its resultlist.
                    adapter.setData(result);
                }
            }
        }
    }

    private void requestFindData() {
        new ApiRequest(getActivity(), "faxian", null, new Response.Listener<JSONObject>() {

            @Override public void onResponse(JSONObject response) {
                // The check rejects a null reply before toString is called on it.
                if (com.blankj.utilcode.utils.EmptyUtils.isNotEmpty(response)) {
                    FindEntity result = JSON.parseObject(response.toString(), FindEntity.class);
                    if (result != null && result.errorcode == 0 && com.blankj.utilcode.utils.EmptyUtils.isNotEmpty(result.resultlist)) {
                        // The raw reply is cached under "faxian", the same entry MarketFragment
                        // reads and writes, so an accepted reply in either fragment feeds both
                        // offline paths.
                        CacheUtils.getInstance().writeCache("faxian", response.toString());
                        adapter.setData(result);
                        // Status 0 is set only after data is applied; a nonzero errorcode or a
                        // list failing EmptyUtils.isNotEmpty leaves the status as it was.
                        loadingLayout.setStatus(0);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {
                // Any Volley error sets status 2, whatever the cause, and the list keeps its
                // current rows.
                loadingLayout.setStatus(2);
            }
        }).send();
    }

    /**
     * Created in initList and used by both the offline branch and the response callback, so it
     * must exist before requestFindData is called.
     */
    private FindResultAdapter adapter;

    @Override public void resetUI() {
    }
}
