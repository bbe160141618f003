/*
 * Edits the soundtrack: video volume, music volume, which music plays and the clipped range of
 * that music. showMusic loads the caller's current state, and setMusic handles a track picked
 * through MusicSelectActivity. Both read the track length with MediaInfo and wire ClipMusicView
 * range changes to the music's start and end positions. Every edit goes through scheduleSave,
 * which waits 150 ms and then sends the volume and music in a Bundle to the listener as item 35.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.TimeDateUtils;
import com.lansosdk.videoeditor.MediaInfo;

public class SettingMusicFragment extends BaseView {
    private TextView musicText;
    private SeekBar videoVolumeBar;
    private SeekBar musicVolumeBar;
    private TextView clipTimeText;
    private TextView changeMusicText;
    private ClipMusicView clipView;
    private Music music;
    /**
     * Both volumes are fractions from 0 to 1, taken as seekbar progress divided by 100.
     */
    private float videoVolume = 1.0f;//视频自身音量
    private float musicVolume = 0.6f;
    /**
     * Video length in ms; it caps the default music end position.
     */
    private int duration;
    private Handler handler = new Handler();

    /**
     * Reads the fields when it runs, not when it is posted, so it sends whatever values are
     * current at that moment.
     */
    Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            if(listener != null){
                Bundle bundle = new Bundle();
                bundle.putFloat("volume", videoVolume);
                if(music != null) {
                    // Writes the music volume into the Music object before it is serialized into
                    // the Bundle.
                    music.setVolume(musicVolume);
                    bundle.putSerializable("music", music);
                }
                listener.onItemClick(35, bundle);
            }

        }
    };

    public SettingMusicFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_music, this);

        musicText = findViewById(R.id.musicText);
        videoVolumeBar = findViewById(R.id.volumeSeekbar);
        musicVolumeBar = findViewById(R.id.musicVolumeSeekbar);
        changeMusicText = findViewById(R.id.changeMusicText);
        clipTimeText = findViewById(R.id.clip_music_time_tv);
        clipView = findViewById(R.id.clip_music_view);
        changeMusicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context, so this view must live in a BaseActivity.
                MusicSelectActivity.start((BaseActivity) context, true, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        //更换音乐
                        setMusic(music);
                    }
                });
            }
        });
        videoVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only read when the touch is released, e.g. progress 80 gives 0.8.
                videoVolume = seekBar.getProgress() * 1f/100;
                scheduleSave();
            }
        });

        //音乐设置
        musicVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.logError("weiyk", "音乐音量：" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicVolume = seekBar.getProgress() * 1f/100;
                scheduleSave();
            }
        });
    }


    public void showMusic(Music music, float volume, int duration) {
        this.videoVolume = volume;
        videoVolumeBar.setProgress((int)(volume * 100));//视频音量
        // Replaced below by the music's own volume when music is given.
        musicVolumeBar.setProgress((int)(musicVolume * 100));//初始音乐音量
        this.duration = duration;
        if(music != null){
            LogUtils.logError("weiyk", "视频配乐：" + music.toString());
            musicText.setText(music.getName());
            musicVolumeBar.setProgress((int)(music.getVolume() * 100));//初始音乐音量
            musicVolume = music.getVolume();
            // Positions are in ms; dividing by 1000 gives seconds for MM:SS.
            String tempStart = TimeDateUtils.timeToMMSS(music.getStartPosition() / 1000);
            String tempEnd = TimeDateUtils.timeToMMSS(music.getEndPosition() / 1000);
            clipTimeText.setText(String.format("当前从%s开始,至%s结束", tempStart, tempEnd));
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            // this.music and the range controls are set only when the file prepares and has audio.
            if(mediaInfo.prepare()){
                if(mediaInfo.isHaveAudio()){
                    final int totalMs = (int)mediaInfo.aDuration;
                    // An end position of 0 means unset; it defaults to the shorter of track and
                    // video, e.g. 180000 and 30000 give 30000.
                    if(music.getEndPosition() == 0){
                        music.setEndPosition(totalMs < duration ? totalMs : duration);
                    }
                    this.music = music;
                    clipTimeText.setVisibility(VISIBLE);
                    clipView.setVisibility(VISIBLE);
                    // Range fractions become ms of the full track, e.g. totalMs 180000 and
                    // startProcess 0.25 give a start of 45000.
                    clipView.setRangeValues(totalMs, music.getStartPosition(), music.getEndPosition(), new RangeView.OnRangeChangeListener() {
                        @Override
                        public void onRangeChange(float start, float end, float startProcess, float endProcess) {
                            String tempStart = TimeDateUtils.timeToMMSS((int)(totalMs*startProcess) / 1000);
                            String tempEnd = TimeDateUtils.timeToMMSS((int)(totalMs*endProcess) / 1000);
                            clipTimeText.setText(String.format("当前从%s开始,至%s结束", tempStart, tempEnd));
                            SettingMusicFragment.this.music.setStartPosition((int)(totalMs*startProcess));
                            SettingMusicFragment.this.music.setEndPosition((int)(totalMs*endProcess));
                            scheduleSave();
                        }
                    });
                }
            }

        }else{
            // With no music, the clip label and the range view are hidden.
            LogUtils.logError("weiyk", "视频配乐：无" );
            clipTimeText.setVisibility(GONE);
            clipView.setVisibility(GONE);
        }
    }

    private void setMusic(Music music){
        if(music != null){
            LogUtils.logError("weiyk", "设置音乐：" + music.toString());
            musicText.setText(music.getName());
            musicVolumeBar.setProgress((int)(music.getVolume() * 100));//初始音乐音量
            musicVolume = music.getVolume();
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            if(mediaInfo.prepare() && mediaInfo.isHaveAudio()){
                final int totalMs = (int)mediaInfo.aDuration;
                if(music.getEndPosition() == 0){
                    // A duration of 0 means the video length is unknown, so the whole track is
                    // used.
                    if(duration == 0){
                        music.setEndPosition(totalMs);
                    }else {
                        music.setEndPosition(totalMs < duration ? totalMs : duration);
                    }
                }
                // Records the full track length in ms on the Music.
                music.setDuration(totalMs);
                String tempStart = TimeDateUtils.timeToMMSS(music.getStartPosition() / 1000);
                String tempEnd = TimeDateUtils.timeToMMSS(music.getEndPosition() / 1000);
                clipTimeText.setText(String.format("当前从%s开始,至%s结束", tempStart, tempEnd));
                this.music = music;
                clipTimeText.setVisibility(VISIBLE);
                clipView.setVisibility(VISIBLE);
                clipView.setRangeValues(totalMs, music.getStartPosition(), music.getEndPosition(), new RangeView.OnRangeChangeListener() {
                    @Override
                    public void onRangeChange(float start, float end, float startProcess, float endProcess) {
                        String tempStart = TimeDateUtils.timeToMMSS((int)(totalMs*startProcess) / 1000);
                        String tempEnd = TimeDateUtils.timeToMMSS((int)(totalMs*endProcess) / 1000);
                        clipTimeText.setText(String.format("当前从%s开始,至%s结束", tempStart, tempEnd));
                        SettingMusicFragment.this.music.setStartPosition((int)(totalMs*startProcess));
                        SettingMusicFragment.this.music.setEndPosition((int)(totalMs*endProcess));
                        scheduleSave();
                    }
                });
            }else{
                // Music without readable audio is still kept and saved, but the range controls are
                // left as they were.
                this.music = music;
            }
            // Saves the new choice even when no range was set up.
            scheduleSave();
        }
    }

    private void scheduleSave(){
        // Removing the pending run first means a burst of changes within 150 ms sends a single
        // callback.
        handler.removeCallbacks(saveRunnable);
        handler.postDelayed(saveRunnable, 150);
    }

}
