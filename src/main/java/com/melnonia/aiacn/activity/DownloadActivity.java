/*
 * Shows one of several video lists picked by the integer "type" intent extra, loaded from
 * DownloadManager2 into a DownloadAdapter. The activity is also that adapter's DownloadControl, so
 * the adapter can ask for edit mode and the list type and can trigger refreshes. For type 2 the
 * title's right button toggles edit mode. For type 3 the same button starts and stops
 * ScanningService, which sends results back through a Messenger wrapping messageHandler. Scan
 * messages clear, append to, patch or replace the adapter's items and drive the progress bar and
 * the loading layout's status. onDestroy unregisters the adapter and stops any scan.
 */
package com.melnonia.aiacn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.adapter.ListBaseAdapter;
import com.melnonia.aiacn.download.DownloadAdapter;
import com.melnonia.aiacn.download.DownloadControl;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.download.ScanningService;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.TitleView;
import com.weavey.loading.lib.LoadingLayout;

import java.util.List;

public class DownloadActivity extends BaseActivity implements DownloadControl {

    private ListView listView;

    private DownloadAdapter adapter;

    /**
     * Read by the adapter through isEditMode. It is flipped only by the type 2 button, and refresh
     * clears it when a reload leaves that list empty.
     */
    private boolean editMode = false;
    /**
     * Mirrors whether the scan button currently reads "stop". It is cleared either by the user or
     * by the scan-finished message.
     */
    private boolean scanning = false;

    /**
     * Values 0 to 3 select which DownloadManager2 list loadVideos reads; any other value leaves
     * the list null.
     */
    private int type;

    private LoadingLayout loadingLayout;

    private TitleView titleView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        // Defaults to 0 when the extra is missing, so an intent without a type opens the incoming
        // list.
        type = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        listView = (ListView) findViewById(R.id.list);
        titleView = (TitleView) findViewById(R.id.title);
        // An empty or missing title keeps whatever title the layout already shows.
        if (EmptyUtils.isNotEmpty(title)) {
            titleView.setTitle(title);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);

        titleView.setLeftIconAction(R.drawable.back, new TitleView.LeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        if (type == 2) {
            titleView.setRightButton("编辑", new TitleView.RightClickListener() {
                @Override
                public void onRightClick(View view) {
                    // Only the flag, the button state and its text change here. refresh(false)
                    // redraws the same items so each row can ask isEditMode again.
                    editMode = !editMode;
                    view.setSelected(!view.isSelected());
                    titleView.setRightButtonText(editMode ? "取消" : "编辑");
                    refresh(false);
                }
            });
        } else if (type == 3) {
            titleView.setRightButton("扫描", new TitleView.RightClickListener() {
                @Override
                public void onRightClick(View view) {
                    // Every press stops the service first. Pressing "stop" therefore just ends the
                    // scan, and pressing "scan" always starts a fresh run rather than reusing one
                    // already in progress.
                    scanning = !scanning;
                    view.setSelected(!view.isSelected());
                    titleView.setRightButtonText(scanning ? "停止" : "扫描");
                    stopScan();
                    if (scanning) {
                        startScan();
                    }
                }
            });
        }
        // The activity is passed twice: once as the Context and once as the DownloadControl the
        // adapter calls back.
        adapter = new DownloadAdapter(this, this);
        listView.setAdapter(adapter);
        loadVideos(type);
    }

    /**
     * Identifies ScanningService by its class. Stopping it when it is not running has no effect,
     * which is why this can be called before every start, at scan end and in onDestroy.
     */
    private void stopScan() {
        Intent serviceIntent = new Intent();
        Messenger messenger = new Messenger(messageHandler);
        serviceIntent.putExtra("messenger", messenger);
        serviceIntent.putExtra("cancel", true);
        serviceIntent.setClass(this, ScanningService.class);
        stopService(serviceIntent);
    }

    private void startScan() {
        Intent serviceIntent = new Intent();
        // The Messenger lets the service deliver its progress to messageHandler, whose cases
        // switch on msg.what and read their data from the message Bundle.
        Messenger messenger = new Messenger(messageHandler);
        serviceIntent.putExtra("messenger", messenger);
        serviceIntent.putExtra("type", 0);
        serviceIntent.setClass(this, ScanningService.class);
        startService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregister();
        // A scan still running when the screen closes is stopped here so the service stops
        // running.
        stopScan();
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // 扫描结束，返回全部视频
                case 2:
                    List<VideoInfo> videos = bundle.getParcelableArrayList("videos");
                    String scanToast = bundle.getString("scan_toast");
                    ToastUtils.showShortToast(DownloadActivity.this, scanToast);
                    // A non-empty final list replaces the items added one at a time by case 1. A
                    // null or empty list leaves those items in place and does not touch the
                    // loading status.
                    if (EmptyUtils.isNotEmpty(videos)) {
                        adapter.replaceItems(videos);
                        loadingLayout.setStatus(0);
                    }
                    // Resets the button exactly as a user "stop" would, since in this case the
                    // service ended the scan on its own.
                    scanning = false;
                    titleView.findViewById(R.id.right_btn).setSelected(false);
                    titleView.setRightButtonText("扫描");
                    stopScan();
                    progressBar.setVisibility(View.GONE);
                    break;
                // 扫描到单个视频
                case 1:
                    VideoInfo video = bundle.getParcelable("video");
                    if (video != null) {
                        adapter.addItem(video);
                        // Leaves status 1 (set when the scan began) as soon as the first video
                        // arrives.
                        if (loadingLayout.getStatus() == 1) {
                            loadingLayout.setStatus(0);
                        }
                    }
                    break;
                // 更新视频缩略图
                case 3:
                    VideoInfo updateVideo = bundle.getParcelable("video");
                    if (EmptyUtils.isNotEmpty(updateVideo)) {
                        // matches copies item2's thumbnail onto item1 and then returns true for
                        // any pair, so the comparison itself filters nothing. Which rows receive
                        // the thumbnail depends on how updateItem pairs items.
                        adapter.updateItem(updateVideo, new ListBaseAdapter.ItemComparator<VideoInfo>() {
                            @Override
                            public boolean matches(VideoInfo item1, VideoInfo item2) {
                                item1.setThumb(item2.getThumb());
                                return true;
                            }
                        });
                    }
                    break;
                // 开始扫描
                case 0:
                    String toast = bundle.getString("scan_toast");
                    ToastUtils.showShortToast(DownloadActivity.this, toast);
                    // Empties the list and sets status 1 until case 1 or case 2 puts videos back.
                    adapter.clearItems();
                    progressBar.setVisibility(View.VISIBLE);
                    loadingLayout.setStatus(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads one list from the DownloadManager2 singleton and sets the loading status to 0 when it
     * has items and 1 when it is null or empty.
     */
    private void loadVideos(int type) {
        List<VideoInfo> videos = null;
        switch (type) {
            case 0:
                videos = DownloadManager2.getInstance().getIncomingVideos();
                break;
            case 1:
                videos = DownloadManager2.getInstance().getOutgoingVideos();
                break;
            case 2:
                videos = DownloadManager2.getInstance().getDownloadedVideos();
                break;
            case 3:
                videos = DownloadManager2.getInstance().getLocalVideos();
                break;
            default:
                break;
        }
        // For a type outside 0 to 3, replaceItems receives null.
        adapter.replaceItems(videos);
        if (EmptyUtils.isNotEmpty(videos)) {
            loadingLayout.setStatus(0);
        } else {
            loadingLayout.setStatus(1);
        }
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void refresh(boolean reload) {
        // true re-reads the list from the manager; false only redraws the rows the adapter already
        // holds.
        if (reload) {
            loadVideos(type);
            // If the last downloaded video disappears while editing, edit mode is switched off and
            // the button is reset to "edit", because an empty list has nothing left to edit.
            if (adapter.getCount() == 0 && type == 2 && editMode) {
                editMode = false;
                titleView.findViewById(R.id.right_btn).setSelected(false);
                titleView.setRightButtonText("编辑");
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getListType() {
        return type;
    }

}
