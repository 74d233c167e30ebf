/*
 * Shows VideoInfo items two per row in item_two_colums, so the row count is half the item count
 * rounded up. Tapping a video first sends a broadcast carrying the video and a type, then opens
 * PreviewActivity. The download button starts a download and is disabled once the video is
 * COMPLETE, checking first whether an in-memory download for the same icon has finished.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;

public class TwoColumnAdapter extends ListBaseAdapter<VideoInfo>{

    private static final String TAG = TwoColumnAdapter.class.getSimpleName();
    public int selectedIndex;

    public TwoColumnAdapter(Context context) {
        super(context);
        selectedIndex = 0;
    }

    @Override
    public int getCount() {
        int count,num = items.size();
        // Rounds up to whole rows. For example, 5 items give 3 rows, 4 give 2 and 0 give 0.
        if (num % 2 == 0) {
            count = num / 2;
        } else {
            count = (num + 1) / 2;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_two_colums);
        RelativeLayout leftItem = holder.findView(R.id.item_left);
        RelativeLayout rightItem = holder.findView(R.id.item_right);

        // Row p holds items 2p and 2p+1. For example, row 2 shows items 4 and 5.
        int index1 = (position * 2);
        int index2 = index1 + 1;

        if (index1 < items.size()) {
            VideoInfo video = items.get(index1);
            if (video != null) {
                leftItem.setVisibility(View.VISIBLE);
                bindVideo(video, leftItem, index1);
            }
        } else {
            // INVISIBLE keeps the cell's space, so the remaining item stays in its column rather
            // than stretching.
            leftItem.setVisibility(View.INVISIBLE);
        }

        if (index2 < items.size()) {
            VideoInfo video = items.get(index2);
            if (video != null) {
                rightItem.setVisibility(View.VISIBLE);
                bindVideo(video, rightItem, index2);
            }
        } else {
            rightItem.setVisibility(View.INVISIBLE);
        }

        return holder.getConvertView();
    }

    private void bindVideo(final VideoInfo video, View v, final int position) {
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView downloadCount = (TextView) v.findViewById(R.id.download_count);

        img.setImageURI(Uri.parse(video.getIcon()));
        title.setText(video.getName());
        downloadCount.setText(video.getDownNum());

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (video != null) {
                    //发送广播，布置预览界面
                    Intent intent = new Intent("com.melnonia.aiaen.ACTION_REMMEND_PREVIEW");
                    intent.putExtra("video",video);
                    intent.putExtra("type",1);
                    context.sendBroadcast(intent);

                    Intent i = new Intent();
                    i.putExtra("video", video);
                    i.setClass(context, PreviewActivity.class);
                    context.startActivity(i);
                }
            }
        });

        // If the download manager holds a finished entry for this icon, this copy is marked
        // COMPLETE and its progress is set to its file size.
        if (video.getVideoStatus() != VideoInfo.VIDEO_STAUTS_COMPLETE){
            //查询内存，是否有正在下载的任务
            VideoInfo findVideoInfo = DownloadManager2.getInstance().findVideo(video.getIcon());
            if (findVideoInfo != null) {
                if (findVideoInfo.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE){
                    video.setVideoStatus(findVideoInfo.getVideoStatus());
                    video.setProgress(video.getFilesize());
                }
            }
        }

        // Both branches set the state because recycled cells must not keep the previous video's
        // button state.
        if (video.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE) {
            v.findViewById(R.id.download).setEnabled(false);
        } else {
            v.findViewById(R.id.download).setEnabled(true);
        }


        v.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadManager2.getInstance().addDownload(video);
            }
        });

    }
}
