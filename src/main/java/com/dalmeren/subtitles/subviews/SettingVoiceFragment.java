/*
 * Shows the voice settings panel: a voice volume slider, a music volume slider, and a music name
 * that opens a music picker. Volumes are floats where 1.0 maps to slider progress 100. Changes are
 * sent only when a drag ends or new music is chosen. Each send is event 35 with a Bundle holding
 * "volume" and "music". Before sending, the current music volume is written into the selected
 * Music object.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;

public class SettingVoiceFragment extends BaseView {

    SeekBar volumeSeekBar;

    SeekBar musicVolumeSeekBar;

    TextView musicText;

    private Music selectedMusic;

    /**
     * Both volumes default to 1.0, which matches slider progress 100.
     */
    private float voiceVolume = 1.0F;

    private float musicVolume = 1.0F;

    public void setVolume(float volume) {
        // The cast truncates, so 0.755 becomes progress 75.
        volumeSeekBar.setProgress((int) (volume * 100));
        voiceVolume = volume;
    }

    public void setVolumeAndMusic(Music music) {
        selectedMusic = music;
        if (music == null) {
            // When there is no music the slider is only disabled. It is re-enabled when music
            // is set.
            musicVolumeSeekBar.setEnabled(false);
        } else {
            musicVolumeSeekBar.setEnabled(true);
            // musicVolume is taken from the Music object, so the next send keeps that volume until
            // the user drags the slider.
            musicVolume = music.getVolume();
            musicVolumeSeekBar.setProgress((int) (music.getVolume() * 100));
            musicText.setText(music.getName());
        }
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_voice, this);
        volumeSeekBar = findViewById(R.id.volumeSeekbar);

        musicVolumeSeekBar = findViewById(R.id.musicVolumeSeekbar);
        musicText = findViewById(R.id.musicText);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is read only when the drag ends, so one drag sends one event. Progress 40
                // gives 0.4.
                voiceVolume = seekBar.getProgress() * 1f / 100;
                sendVoiceSettings();
            }
        });

        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.logDebug("jdoe", "音乐音量：" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicVolume = seekBar.getProgress() * 1f / 100;
                sendVoiceSettings();
            }
        });

        musicText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a BaseActivity, or this cast throws.
                MusicSelectActivity.start((BaseActivity) context, false, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        selectedMusic = music;
                        // setVolumeAndMusic takes musicVolume from the picked music before the
                        // send, so the volume sent is the music's own.
                        setVolumeAndMusic(music);
                        sendVoiceSettings();
                    }
                });
            }
        });
    }

    private void sendVoiceSettings() {
        // listener comes from BaseView; when it is unset, nothing is sent.
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putFloat("volume", voiceVolume);
            if (selectedMusic != null) {
                // The Music object itself is changed, so anything else holding it also sees the
                // new volume.
                selectedMusic.setVolume(musicVolume);
            }
            // Without selected music, the key is still written with a null value.
            bundle.putSerializable("music", selectedMusic);
            listener.onItemClick(35, bundle);
        }
    }

    public SettingVoiceFragment(@NonNull Context context) {
        super(context);
    }
}
