/*
 * Bottom dialog for choosing how audio is supplied: recording it, importing it from a video, or
 * importing a music file. The choice goes to SelectResultListener. The record, video and music
 * buttons each call the listener and then dismiss the dialog, while the close icon only dismisses.
 * onCreate sets the layout before looking up and wiring the four views, since findViewById needs
 * the content in place.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalmeren.ui.R;

/**
 * 录音导入对话框
 */
@Keep
public class MainVoiceSourceDialog extends BaseDialog {
    @Keep
    public interface SelectResultListener{
        void record();
        void video();
        void music();
    }
    /**
     * Must be non-null, because each choice button calls it without a check.
     */
    private SelectResultListener selectResultListener;

    private Button tvRecord;
    private Button tvVideo;
    private Button tvMusic;
    private ImageView tvClose;

    private void onRecordClicked(View v){
        selectResultListener.record();
        dismiss();
    }
    private void onMusicClicked(View v){
        selectResultListener.music();
        dismiss();
    }
    private void onVideoClicked(View v){
        selectResultListener.video();
        dismiss();
    }
    private void onCloseClicked(View v){
        dismiss();
    }

    public MainVoiceSourceDialog(@NonNull Context context, SelectResultListener listener) {
        super(context);
        this.selectResultListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_voice_source);

        // These ids must exist in dialog_text_voice_source, because every button is given a click
        // listener straight away.
        tvRecord = findViewById(R.id.dialog_voice_source_record);
        tvVideo = findViewById(R.id.dialog_voice_source_video);
        tvMusic = findViewById(R.id.dialog_voice_source_music);
        tvClose = findViewById(R.id.dialog_voice_source_close);

        // Listeners are attached in onCreate, so the buttons respond only after the dialog has
        // been shown once.
        tvRecord.setOnClickListener(v -> onRecordClicked(v));
        tvMusic.setOnClickListener(v -> onMusicClicked(v));
        tvVideo.setOnClickListener(v -> onVideoClicked(v));
        tvClose.setOnClickListener(v -> onCloseClicked(v));

        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
    }
}
