/*
 * Binds VideoInfo rows to DownloadItem views and passes download progress from DownloadManager2 on
 * to the rows on screen. replaceItems registers the adapter as a listener for every video id and
 * keeps each video in videoMap. getView records in itemMap which row view currently shows each id.
 * onDownloadUpdate looks up both maps, copies status and progress into the stored video, and
 * refreshes that row. unregister removes the adapter from every id's listener list in the manager.
 */
package com.melnonia.aiacn.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.utils.EmptyUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.ListBaseAdapter;
import com.melnonia.aiacn.adapter.ViewHolder;
import com.melnonia.aiacn.entity.VideoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends ListBaseAdapter<VideoInfo> implements DownloadListener2 {
    private DownloadControl callback;

    /**
     * Keyed by video id, it holds the adapter's own VideoInfo objects, which onDownloadUpdate
     * changes in place so the list data follows the downloads; entries are added in replaceItems
     * and never removed here.
     */
    private Map<String, VideoInfo> videoMap = new HashMap<>();
    private Map<String, DownloadItem> itemMap = new HashMap<>();

    public DownloadAdapter(Context context, DownloadControl callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_download);
        VideoInfo videoInfo = getItem(position);

        DownloadItem item = (DownloadItem) holder.findView(R.id.download_item);
        item.setData(videoInfo, callback);
        item.initView(holder);
        // The id maps to the row most recently bound for it, so updates reach that view. A
        // recycled row first leaves the id it showed before.
        itemMap.values().remove(item);
        itemMap.put(videoInfo.getId(), item);
        return holder.getConvertView();
    }

    @Override
    public void replaceItems(List<VideoInfo> videoInfoList) {
        super.replaceItems(videoInfoList);
        if (EmptyUtils.isNotEmpty(videoInfoList)) {
            for (VideoInfo videoInfo : videoInfoList) {
                DownloadManager2.getInstance().addListener(videoInfo.getId(), this);
                videoMap.put(videoInfo.getId(), videoInfo);
            }
        }
    }

    @Override
    public void onDownloadUpdate(VideoInfo videoInfo) {
        VideoInfo video = videoMap.get(videoInfo.getId());
        DownloadItem downloadItem = itemMap.get(videoInfo.getId());
        //已下载完成的视频不再刷新
        if (downloadItem != null && video != null && video.getVideoStatus() != VideoInfo.VIDEO_STAUTS_COMPLETE) {
            // Updating the stored object rather than the incoming one keeps later getView calls
            // showing the new state; once status becomes complete, the check above blocks any
            // further updates for that id.
            video.setProgress(videoInfo.getProgress());
            video.setVideoStatus(videoInfo.getVideoStatus());
            downloadItem.refreshState(video);
        }
    }

    public void unregister() {
        DownloadManager2.getInstance().removeListener(this);
    }
}
