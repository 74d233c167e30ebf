/*
 * Lets the user set two call-video volumes, one for incoming calls and one for outgoing calls, on
 * seek bars that run from 0 to the device's music-stream maximum. Both bars start at their stored
 * value, or at the maximum when nothing is stored. One VolumeListener class serves both bars and
 * is given the bar's key and its behaviour code. Every change is written to SPUtils. When the user
 * lets go of a bar, the value is written again and a behaviour record is also saved to
 * LocalDataDao.
 */
package com.melnonia.aiacn.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.melnonia.aiacn.view.TitleView;

/**
 * The call-video volumes, 0 to the music stream's maximum, stored under the keys that
 * CallVolumeManager reads when a call video starts.
 */
public class VolumeActivity extends BaseActivity {
    /**
     * Values under both keys are ints in SPUtils' store, measured in steps of the music stream,
     * not percentages.
     */
    private static final String KEY_COMING = "key_setting_volume_coming";
    private static final String KEY_OUTCALL = "key_setting_volume_outcall";

    private TitleView titleView;
    private SeekBar comingSeekBar;
    private SeekBar outcallSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setLeftIconAction(R.drawable.back, new TitleView.LeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        titleView.setTitle("音量设置");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The range depends on the device; with a maximum of 15, each bar runs from 0 to 15.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        comingSeekBar = (SeekBar) findViewById(R.id.seek_coming);
        outcallSeekBar = (SeekBar) findViewById(R.id.seek_outcall);
        // The maximum is set before the progress, so setProgress clamps to the device's range; a
        // stored 20 on a device with a maximum of 15 shows as 15.
        comingSeekBar.setMax(max);
        outcallSeekBar.setMax(max);
        // Set before the listeners, so showing the stored values stores nothing.
        comingSeekBar.setProgress(SPUtils.getInstance().getInt(KEY_COMING, max));
        outcallSeekBar.setProgress(SPUtils.getInstance().getInt(KEY_OUTCALL, max));
        // Both bars share this listener class and differ only in the key they write and the
        // behaviour code they log.
        comingSeekBar.setOnSeekBarChangeListener(new VolumeListener(KEY_COMING,
                BehaviourInfo.BEHAV_COMING_VOLUME));
        outcallSeekBar.setOnSeekBarChangeListener(new VolumeListener(KEY_OUTCALL,
                BehaviourInfo.BEHAV_OUTCALL_VOLUME));
    }

    /**
     * Stores each change; the behaviour is saved once, when the user lets go.
     */
    private class VolumeListener implements SeekBar.OnSeekBarChangeListener {
        private final String key;
        private final int behaviour;

        VolumeListener(String key, int behaviour) {
            this.key = key;
            this.behaviour = behaviour;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so any progress change, whether dragged or set in code, is
            // written at every step.
            SPUtils.getInstance().put(key, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The final position is written once more, then logged, so the stored value and the
            // log agree.
            SPUtils.getInstance().put(key, seekBar.getProgress());
            // The log stores the value as decimal text; a release at 7 records "7" under that
            // bar's behaviour code.
            LocalDataDao.getInstance().saveBehaviour(
                    new BehaviourInfo(behaviour, String.valueOf(seekBar.getProgress())));
        }
    }
}
