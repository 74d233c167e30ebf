package com.melnonia.aiacn.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.adapter.ViewHolder;
import com.melnonia.aiacn.entity.VideoInfo;

/**
 * One row of DownloadActivity: the video's picture, name, and its progress or state. In edit mode
 * (DownloadControl.isEditMode()) a delete button shows.
 */
public class DownloadItem extends LinearLayout {
    private ImageView thumbView;
    private TextView nameView;
    private TextView stateView;
    private ProgressBar progressBar;
    private View deleteButton;

    private VideoInfo video;
    private DownloadControl control;

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_download_item, this, true);
        thumbView = (ImageView) findViewById(R.id.img);
        nameView = (TextView) findViewById(R.id.name);
        stateView = (TextView) findViewById(R.id.state);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        deleteButton = findViewById(R.id.btn_delete);
    }

    public void setData(VideoInfo video, DownloadControl control) {
        this.video = video;
        this.control = control;
    }

    /**
     * Binds the row set by setData. Listeners are set on every bind, so a recycled row acts on the
     * video it now shows.
     */
    public void initView(ViewHolder holder) {
        if (video.getThumb() != null) {
            thumbView.setImageBitmap(video.getThumb());
        } else if (!TextUtils.isEmpty(video.getIcon())) {
            thumbView.setImageURI(Uri.parse(video.getIcon()));
        } else {
            thumbView.setImageResource(R.drawable.banner1);
        }
        nameView.setText(video.getName());
        refreshState(video);

        holder.getConvertView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE || video.getIsLocalVideo() == 1) {
                    Intent intent = new Intent(getContext(), PreviewActivity.class);
                    intent.putExtra("video", video);
                    getContext().startActivity(intent);
                } else if (video.getVideoStatus() == VideoInfo.VIDEO_STAUTS_ERROR) {
                    // The stored copy, not the row's object: DownloadAdapter repaints only while
                    // the row's own status is not 2, and the worker sets status 2 on what it gets.
                    DownloadManager2.getInstance().addDownload(DownloadManager2.getInstance().findVideo(video.getId()));
                }
            }
        });

        if (control != null && control.isEditMode()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager2.getInstance().deleteVideo(video);
                    // DownloadActivity reloads its list.
                    control.refresh(true);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(null);
        }
    }

    /**
     * Shows the state of the given video: 1 downloading with its percent, 2 done, 3 paused, 4
     * failed; a local video shows its size instead.
     */
    public void refreshState(VideoInfo video) {
        this.video = video;
        if (video.getIsLocalVideo() == 1) {
            progressBar.setVisibility(View.GONE);
            stateView.setText(Formatter.formatFileSize(getContext(), video.getFilesize()));
            return;
        }
        long size = video.getFilesize();
        int percent = size > 0 ? (int) (video.getProgress() * 100 / size) : 0;
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        int status = video.getVideoStatus();
        progressBar.setVisibility(status == VideoInfo.VIDEO_STAUTS_DOWNLOAD || status == VideoInfo.VIDEO_STAUTS_PAUSE ? View.VISIBLE : View.GONE);
        switch (status) {
            case VideoInfo.VIDEO_STAUTS_DOWNLOAD:
                stateView.setText("下载中 " + percent + "%");
                break;
            case VideoInfo.VIDEO_STAUTS_COMPLETE:
                stateView.setText("已完成");
                break;
            case VideoInfo.VIDEO_STAUTS_PAUSE:
                stateView.setText("暂停");
                break;
            case VideoInfo.VIDEO_STAUTS_ERROR:
                stateView.setText("失败，点击重试");
                break;
            default:
                stateView.setText("");
                break;
        }
    }
}
