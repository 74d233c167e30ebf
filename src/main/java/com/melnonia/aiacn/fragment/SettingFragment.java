/*
 * Drives the settings screen: a default-video preview, entries into video lists, two on/off
 * switches kept in SPUtils, volume, help, about and an update check. A single onClick dispatches
 * on the view id. Each switch flips the selected state of its ImageView and writes the same
 * boolean to preferences, which keeps the view and the stored value in step. The update entry
 * sends the current version to the appupdate API, parses the reply into AppUpdate and, when an
 * update URL is present, shows a dialog that leads to downloadApk. downloadApk either opens an APK
 * that was already downloaded or queues the file in the system DownloadManager. Opening the user's
 * own videos goes through LoginGuard first.
 */
package com.melnonia.aiacn.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.DownloadActivity;
import com.melnonia.aiacn.activity.HelpActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.activity.VolumeActivity;
import com.melnonia.aiacn.activity.WebActivity;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.utils.LoginGuard;
import com.melnonia.aiacn.data.AppUpdate;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置页
 */
public class SettingFragment extends AbsFragment<MainActivity> implements View.OnClickListener {

    private TitleView mTitle;
    private RelativeLayout ll_defaultvideo;
    private ImageView iv_default_video;
    private LinearLayout ll_videoplay;
    private LinearLayout ll_localvideo;
    private MediaPlayer player;
    private LinearLayout ll_volume;
    private LinearLayout ll_help;
    private LinearLayout ll_aboutus;
    private LinearLayout ll_update;

    private int max_volume = 15;
    private int curr_volume = 10;

    private AudioManager audioManager;
    private ImageView iv_app;
    private ImageView iv_dis;
    private SeekBar volumn_coming;
    private SeekBar volumn_outcall;

    private boolean isTracking = false;
    /**
     * Same default-video record as on the personal-center screen. It may be null and is used only
     * while its local file exists.
     */
    private VideoInfo defaultVideoInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTitle = (TitleView) view.findViewById(R.id.title);
        mTitle.setTitle("设置");
        ll_defaultvideo = (RelativeLayout) view.findViewById(R.id.default_video);
        iv_default_video = (ImageView) view.findViewById(R.id.iv_default_video);
        defaultVideoInfo = ButtonAnimator.getDefaultVideo();
        // The icon is shown only when the record exists and its file is on disk. Otherwise the
        // banner1 drawable is used, which matches the fallback in playDefaultVideo.
        if (defaultVideoInfo != null && FileUtils.isFileExists(defaultVideoInfo.getLocalPath())) {
            iv_default_video.setImageURI(Uri.parse(defaultVideoInfo.getIcon()));
        } else {
            iv_default_video.setImageResource(R.drawable.banner1);
        }
        ll_videoplay = (LinearLayout) view.findViewById(R.id.videoplay);
        ll_localvideo = (LinearLayout) view.findViewById(R.id.localvideo);

        ll_volume = (LinearLayout) view.findViewById(R.id.volume);
        iv_app = (ImageView) view.findViewById(R.id.btn_app);
        iv_dis = (ImageView) view.findViewById(R.id.btn_dis);
        ll_help = (LinearLayout) view.findViewById(R.id.help);
        ll_aboutus = (LinearLayout) view.findViewById(R.id.about_us);
        ll_update = (LinearLayout) view.findViewById(R.id.update);

        ll_defaultvideo.setOnClickListener(this);
        ll_videoplay.setOnClickListener(this);
        ll_localvideo.setOnClickListener(this);
        ll_volume.setOnClickListener(this);

        iv_app.setOnClickListener(this);
        iv_dis.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_aboutus.setOnClickListener(this);
        ll_update.setOnClickListener(this);

        //default open mode
        iv_app.setSelected(SPUtils.getInstance().getBoolean(getString(R.string.key_app_open_mode), true));
        //default distance sensor on
        iv_dis.setSelected(SPUtils.getInstance().getBoolean(getString(R.string.key_setting_distance_sensor), true));


        TextView version = (TextView) view.findViewById(R.id.version);

        // The same version literal is sent as the version parameter of the update request, so both
        // have to be changed together.
        version.setText("v1.3.0");

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void resetUI() {

    }

    @Override
    public void onClick(View v) {
        // One Intent is created up front and is used only by the branches that start an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.default_video:
                playDefaultVideo();
                break;
            case R.id.videoplay:
                gotoMyVideo();
                break;
            case R.id.localvideo:
                // Opens the same list type 3 that MyFragment uses for local videos, but with its
                // own title and without a login check.
                intent.putExtra("title", "本地视频");
                intent.putExtra("type", 3);
                intent.setClass(getActivity(), DownloadActivity.class);
                startActivity(intent);
                break;

            // Flips the switch and stores the new value. When the key is unset the stored default
            // is true, which matches the initial selected state set in onViewCreated.
            case R.id.btn_app:
                if (iv_app.isSelected()) {
                    iv_app.setSelected(false);
                    SPUtils.getInstance().put(getString(R.string.key_app_open_mode), false);
                } else {
                    iv_app.setSelected(true);
                    SPUtils.getInstance().put(getString(R.string.key_app_open_mode), true);
                }
                // The analytics parameter re-reads the value just written, so it reports the new
                // state as "on" or "off". Every toggle also saves a local behaviour record and
                // sends a ring_switch analytics event.
                Map<String, String> param = new HashMap<>();
                param.put("switch", SPUtils.getInstance().getBoolean(getString(R.string.key_app_open_mode), false) ? "on" : "off");
                LocalDataDao.getInstance().saveBehaviour(new BehaviourInfo(BehaviourInfo.BEHAV_APP_STATUS, null));
                MobclickAgent.onEvent(AIAApplication.getInstance(), "ring_switch", param);
                break;
            case R.id.volume:
                // Opens VolumeActivity with type 2.
                intent.putExtra("type",2);
                intent.setClass(getActivity(),VolumeActivity.class);
                startActivity(intent);
                break;
            // Works like the btn_app toggle but only persists the value: no behaviour record and
            // no analytics event.
            case R.id.btn_dis:
                if (iv_dis.isSelected()) {
                    iv_dis.setSelected(false);
                    SPUtils.getInstance().put(getString(R.string.key_setting_distance_sensor), false);
                } else {
                    iv_dis.setSelected(true);
                    SPUtils.getInstance().put(getString(R.string.key_setting_distance_sensor), true);
                }

                break;
            case R.id.help:
                intent.setClass(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.about_us:
                // Opens WebActivity with type 1.
                intent.putExtra("type", 1);
                intent.setClass(getActivity(), WebActivity.class);
                startActivity(intent);

                break;
            case R.id.update:
                // The request carries the hardcoded version under the key "version", and it is
                // sent only when request.send() runs at the end of this case.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("version", "1.3.0");
                ApiRequest request=new ApiRequest(getActivity(), "appupdate", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Nothing is shown unless the parsed errorcode is 0. A needupdate of 0
                        // shows the up-to-date toast. Any other value shows the dialog, but only
                        // when updateurl is non-empty.
                        if (response!=null){
                            final AppUpdate appUpdate= JSON.parseObject(response.toString(),AppUpdate.class);
                            if (appUpdate!=null&&appUpdate.errorcode==0){
                                if (appUpdate.needupdate==0){
                                    ToastUtils.showLongToast(getActivity(),"亲，已经是最新版本了");
                                }else {
                                    if (EmptyUtils.isNotEmpty(appUpdate.updateurl)){
                                        // The detail field is Base64-decoded to become the dialog
                                        // text. appUpdate is final so the button listener can pass
                                        // it on to downloadApk.
                                        String data=new String(Base64.decode(appUpdate.detail,Base64.DEFAULT));
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("The latest version:"+appUpdate.new_version)
                                                .setMessage(data).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadApk(appUpdate);
                                            }

                                        }).create().show();
                                    }



                                }

                            }


                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null message into the text "null", so Log.e never
                        // receives null.
                        if (error!=null){
                            Log.e(TAG,String.valueOf(error.getMessage()));
                        }
                    }
                });
                request.send();
                break;
        }
    }

    private void downloadApk(AppUpdate appUpdate){//in downloads/melnonia/apk 文件夹中
        // The file name comes from updateurl through ButtonAnimator.fileNameOf, with ".apk"
        // appended, placed under Constant.getApkPath(). If that file exists, it is handed to
        // whatever handles ACTION_VIEW for the APK MIME type instead of being downloaded again.
        String apkPath=Constant.getApkPath()+ButtonAnimator.fileNameOf(appUpdate.updateurl)+".apk";
        if (FileUtils.isFileExists(apkPath)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            startActivity(intent);
        }else {
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(appUpdate.updateurl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //下载apk文件路径
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "melnonia/apk/" + ButtonAnimator.fileNameOf(appUpdate.updateurl) + ".apk");
            // 提示在notification中的信息
            request.setDescription("爱哎 V" + appUpdate.new_version + "download");
            // The notification stays visible while the download runs and after it completes. The
            // file is also listed in the Downloads UI and may be picked up by the media scanner.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            manager.enqueue(request);
            ToastUtils.showShortToast(getActivity(), "To start downloading,you can check the progress in the notification bar.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Only request code 20 is acted on, and it opens WebActivity with type 3. Any other code,
        // including the 1 returned by gotoMyVideo's callback, does nothing here.
        if (requestCode == 20) {
            Intent intent = new Intent();
            intent.putExtra("type", 3);
            intent.setClass(getActivity(), WebActivity.class);
            startActivity(intent);
        }
    }

    private void playDefaultVideo() {
        // Same choice as in onViewCreated: use the stored record if its file exists, otherwise
        // build a default with id "0" that points at Constant.getSystemVideo() and is marked as
        // default and local.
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
        // The VideoInfo is passed to PreviewActivity as the "video" extra.
        intent.putExtra("video", info);
        startActivity(intent);
    }

    private void gotoMyVideo() {//进入我的视频
        // Login is required first. On success this opens DownloadActivity with type 2, the same
        // type MyFragment uses for downloads but with a different title.
        LoginGuard.requireLogin(getActivity(), new LoginGuard.LoginCallback() {
            @Override
            public int getRequestCode() {
                return 1;
            }

            @Override
            public void onLoginSuccess() {
                Intent intent = new Intent();
                intent.putExtra("title", "我的视频");
                intent.putExtra("type", 2);
                intent.setClass(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLoginCancel() {

            }
        });
    }
}
