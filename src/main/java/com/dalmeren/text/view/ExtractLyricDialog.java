/*
 * Bottom dialog that asks whether lyrics should be extracted from a video or from a music file,
 * and forwards the choice to SelectResultListener. Each choice calls the listener and then
 * dismisses the dialog. The close icon only dismisses, without telling the listener. onCreate sets
 * the layout before looking up and wiring the views, since findViewById needs the content in
 * place.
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
 * 提取歌词来源对话框
 */
@Keep
public class ExtractLyricDialog extends BaseDialog {
    @Keep
    public interface SelectResultListener{
        void video();
        void music();
    }
    /**
     * Called without a null check, so a listener must be passed to the constructor.
     */
    private SelectResultListener selectResultListener;

    private Button tvVideo;
    private Button tvMusic;
    private ImageView tvClose;

    private void onVideoClicked(View v){
        selectResultListener.video();
        dismiss();
    }
    private void onMusicClicked(View v){
        selectResultListener.music();
        dismiss();
    }
    private void onCloseClicked(View v){
        dismiss();
    }

    public ExtractLyricDialog(@NonNull Context context, SelectResultListener listener) {
        super(context);
        this.selectResultListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extract_lyric);

        tvVideo = findViewById(R.id.dialog_lyric_source_video);
        tvMusic = findViewById(R.id.dialog_lyric_source_music);
        // The close view's id uses the dialog_voice_source prefix, the same id
        // MainVoiceSourceDialog uses.
        tvClose = findViewById(R.id.dialog_voice_source_close);

        // Clicks are wired only in onCreate, which runs when the dialog is first shown.
        tvVideo.setOnClickListener(v -> onVideoClicked(v));
        tvMusic.setOnClickListener(v -> onMusicClicked(v));
        tvClose.setOnClickListener(v -> onCloseClicked(v));

        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
    }
}
