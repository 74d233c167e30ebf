/*
 * Builds the personal-center screen, which has a tappable default-video banner and four entry rows
 * that each open DownloadActivity with a title and a type from 0 to 3. Row taps go through
 * LoginGuard.requireLogin. The request codes 16 to 19 returned by getRequestCode are the values
 * onActivityResult maps back to each row's title and type, so the login-success path and the
 * activity-result path open the same screen. onResume refreshes the incoming and outgoing counts
 * on the first two rows, so it relies on initView having already stored those title views.
 */
package com.melnonia.aiacn.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.FileUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.DownloadActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.utils.LoginGuard;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.TitleView;

/**
 * 个人中心
 */
public class MyFragment extends AbsFragment<MainActivity> implements View.OnClickListener {

    private TitleView mTitle;
    private ImageView iv_default_video;
    private TextView inCallTitle;
    private TextView outCallTitle;
    /**
     * Entry rows in a fixed order: incoming, outgoing, downloads, local. initView fills all four
     * slots and gives each one this fragment as its click listener.
     */
    private LinearLayout[] items;

    /**
     * Default video taken from ButtonAnimator. It may be null, and it is used only while its local
     * file still exists on disk.
     */
    private VideoInfo defaultVideoInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTitle = (TitleView) view.findViewById(R.id.title);
        mTitle.setTitle("我的");
        // initView needs the inflated view passed in here, because every lookup below is done
        // against it.
        initView(view);
    }

    private void initView(View view) {
        iv_default_video = (ImageView) view.findViewById(R.id.iv_default_video);

        iv_default_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playDefaultVideo();
            }
        });
        // The banner shows the stored video's icon only when the record is non-null and its local
        // file exists. Otherwise it falls back to the bundled banner1 drawable, which is the same
        // check playDefaultVideo uses to choose what to play.
        defaultVideoInfo = ButtonAnimator.getDefaultVideo();
        if (defaultVideoInfo != null && FileUtils.isFileExists(defaultVideoInfo.getLocalPath())) {
            iv_default_video.setImageURI(Uri.parse(defaultVideoInfo.getIcon()));
        } else {
            iv_default_video.setImageResource(R.drawable.banner1);
        }

        items = new LinearLayout[4];
        // Each index binds one included row layout. Every row reuses the inner ids title and img,
        // so those lookups are scoped to items[i] rather than to the whole view. Rows 0 and 1 keep
        // their title views for setCallTitleEntry and get no fixed text here.
        for (int i = 0; i < items.length; i++) {
            switch (i) {
                case 0:
                    items[0] = (LinearLayout) view.findViewById(R.id.incall_video);
                    inCallTitle = (TextView) items[0].findViewById(R.id.title);
                    ImageView icon1 = (ImageView) items[0].findViewById(R.id.img);
                    icon1.setImageResource(R.drawable.wd_wdld);
                    break;
                case 1:
                    items[1] = (LinearLayout) view.findViewById(R.id.outcall_video);
                    outCallTitle = (TextView) items[1].findViewById(R.id.title);
                    ImageView icon2 = (ImageView) items[1].findViewById(R.id.img);
                    icon2.setImageResource(R.drawable.wd_wdqd);
                    break;
                case 2:
                    items[2] = (LinearLayout) view.findViewById(R.id.my_downloads);
                    TextView title4 = (TextView) items[2].findViewById(R.id.title);
                    ImageView icon3 = (ImageView) items[2].findViewById(R.id.img);
                    icon3.setImageResource(R.drawable.wd_xiazai);
                    title4.setText("我的下载");
                    break;
                case 3:
                    items[3] = (LinearLayout) view.findViewById(R.id.my_local);
                    TextView title5 = (TextView) items[3].findViewById(R.id.title);
                    ImageView icon4 = (ImageView) items[3].findViewById(R.id.img);
                    icon4.setImageResource(R.drawable.wd_bdsp);
                    title5.setText("我的本地视频");
                    break;
            }
            // Every index from 0 to 3 assigns items[i] in its case, so the slot is filled before
            // its listener is set.
            items[i].setOnClickListener(this);
        }
    }

    @Override
    public void resetUI() {
        Log.d(TAG, "reset ui");
    }


    @Override
    public void onClick(final View view) {
        // The clicked view is final so that both callbacks can read its id later, after login has
        // been handled.
        LoginGuard.requireLogin(getActivity(), new LoginGuard.LoginCallback() {
            @Override
            public int getRequestCode() {
                // These codes match the cases in onActivityResult. Any id outside the four rows
                // returns 0.
                switch (view.getId()) {
                    case R.id.incall_video:
                        return 16;
                    case R.id.outcall_video:
                        return 17;
                    case R.id.my_downloads:
                        return 18;
                    case R.id.my_local:
                        return 19;
                }
                return 0;
            }

            @Override
            public void onLoginSuccess() {
                // The row id selects the title extra and the type passed to DownloadActivity. For
                // example, tapping my_downloads sends type 2 with its matching title.
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.incall_video:
                        intent.putExtra("title", "我的来电视频");
                        intent.putExtra("type", 0);
                        intent.setClass(getActivity(), DownloadActivity.class);
                        break;
                    case R.id.outcall_video:
                        intent.putExtra("title", "我的去电视频");
                        intent.putExtra("type", 1);
                        intent.setClass(getActivity(), DownloadActivity.class);
                        break;
                    case R.id.my_downloads:
                        intent.putExtra("title", "我的下载");
                        intent.putExtra("type", 2);
                        intent.setClass(getActivity(), DownloadActivity.class);
                        break;
                    case R.id.my_local:
                        intent.putExtra("title", "我的本地视频");
                        intent.putExtra("type", 3);
                        intent.setClass(getActivity(), DownloadActivity.class);
                        break;
                }
                startActivity(intent);
            }

            @Override
            public void onLoginCancel() {

            }
        });
    }


    private void setCallTitleEntry() {
        // Shows each count from DownloadManager2 against a fixed limit of 10, so 3 incoming videos
        // display as (3/10). The title views must already have been assigned by initView.
        inCallTitle.setText(String.format("我的来电视频(%d/%d)", DownloadManager2.getInstance().getIncomingCount(), 10));
        outCallTitle.setText(String.format("我的去电视频(%d/%d)", DownloadManager2.getInstance().getOutgoingCount(),10));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the counts reflect changes made while this fragment was
        // not in front.
        setCallTitleEntry();
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Mirrors onLoginSuccess but is keyed by request code: 16 gives type 0, 17 gives type 1,
        // 18 gives type 2 and 19 gives type 3.
        Intent intent = new Intent();
        switch (requestCode) {
            case 16:
                intent.putExtra("title", "我的来电视频");
                intent.putExtra("type", 0);
                intent.setClass(getActivity(), DownloadActivity.class);
                break;
            case 17:
                intent.putExtra("title", "我的去电视频");
                intent.putExtra("type", 1);
                intent.setClass(getActivity(), DownloadActivity.class);
                break;
            case 18:
                intent.putExtra("title", "我的下载");
                intent.putExtra("type", 2);
                intent.setClass(getActivity(), DownloadActivity.class);
                break;
            case 19:
                intent.putExtra("title", "我的本地视频");
                intent.putExtra("type", 3);
                intent.setClass(getActivity(), DownloadActivity.class);
                break;
        }
        startActivity(intent);
    }

    private void playDefaultVideo() {
        // Uses the same existence check as initView to pick between the stored record and a
        // built-in one. The fallback has id "0", points at Constant.getSystemVideo(), is flagged
        // as both default and local, and sets is_halfsize to "0".
        VideoInfo info = new VideoInfo();
        if (defaultVideoInfo != null && FileUtils.isFileExists(defaultVideoInfo.getLocalPath())) {
            info = defaultVideoInfo;
        } else {
            info.setId("0");
            info.setLocalPath(Constant.getSystemVideo());
            info.setIsDefaultVideo(1);
            info.setIs_halfsize("0");
            info.setIsLocalVideo(1);
        }
        //启动预览
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        // The VideoInfo travels as an intent extra, so it has to be a type that Intent.putExtra
        // accepts.
        intent.putExtra("video", info);
        startActivity(intent);

    }
}
