/*
 * Drives the local-import flow for a host activity. A two-choice dialog leads either to picking a
 * video, which is checked and handed to VideoTrimActivity, or to picking local audio through
 * MusicLocalActivity. The host must forward onActivityResult here. A result with request code 4091
 * carries the chosen Music and starts AudioConvertTextActivity, and one with code 513 carries a
 * SubtitleAudio that convertCallBack turns into an AV and opens in the editor matching type. The
 * type field, changed through setType, selects that editor and is also passed to the trim screen.
 */
package com.dalmeren.text.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.music.MusicLocalActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.picture.PictureEditDialog;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.text.voice.SubtitleAudio;
import com.dalmeren.util.FileUtils;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.List;

@Keep
public class LocalImportImpl {

    private BaseActivity activity;
    /**
     * Only 2 and 8 open an editor in convertCallBack; with any other value a non-main host is
     * still finished without opening one.
     */
    private int type = 2; //视频类别，2：字幕编辑，8：手写板

    @Keep
    public LocalImportImpl(BaseActivity activity){
        this.activity = activity;
        type = 2;
    }

    //用户选择了本地导入
    private void handleImportChoice(Integer item) {
        // Items 0 and 1 come from the dialog's two buttons; any other value does nothing.
        switch (item) {
            case 0: { //视频
                new MediaSelector(activity).selectVideo(s -> {
                    onVideoSelected(s);
                });
                break;
            }

            case 1:  //音频
                selectLocalAudio();
                break;
        }
    }

    private void convertCallBack(SubtitleAudio audio) {
        // The recognised word list is converted into subtitles before the audio file is probed.
        List<Subtitle> list = Subtitle.convertToSubtitle(audio.list);
        MediaInfo mediaInfo = new MediaInfo(audio.audioPath);
        // The editor opens only if the file can be probed and has an audio stream; otherwise a
        // toast asks the user to process the file and retry.
        if (mediaInfo.prepare() && mediaInfo.isHaveAudio()) {
            AV av = new AV();
            // aDuration is in seconds and the AV stores milliseconds, e.g. 3.25 s becomes 3250.
            av.setDuration((int) (mediaInfo.aDuration * 1000));
            av.setAudioPath(audio.audioPath);
            av.setSubtitles(list);

            if (type == 2) {
                av.setType(0);
                av.setTextEffect(50);
                AudioSubtitleEditActivity.start(activity, av, false);
            } else if (type == 8) {
                av.setType(5);
                HandDrawActivity.start(activity, av, false);
            }

            // Unless the host is the main screen, it is closed once the editor has been started.
            if (!activity.isMianActivity()) {
                activity.finish();
            }
        } else {
            activity.showToast("音频文件编码不支持，请处理后重试");
        }
    }

    /**
     * 本地音频转文字
     */
    private void convetLocalMusic(Music music) {
        // A missing Music extra returns without starting the conversion.
        if (music == null) {
            return;
        }
        AudioConvertTextActivity.start(activity, music.getPath(), true);
    }

    private void onVideoSelected(String path) {
        selectPhotoVideo(path);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 513:    //语音转换
                    SubtitleAudio audio = (SubtitleAudio) data.getSerializableExtra("audio_words");
                    convertCallBack(audio);
                    break;
                case 4091:   //本地音频: 选择的音乐
                    Music music = (Music) data.getSerializableExtra("music");
                    convetLocalMusic(music);
                    break;
            }
        }
    }

    public void selectLocalAudio() {
        MusicLocalActivity.start(activity, true);
    }

    public void selectPhotoVideo(String path) {
        // Only the file's existence is checked here; type is passed to the trim screen unchanged.
        if(FileUtils.isFileExists(path)){
            VideoTrimActivity.start(activity, path, "直接编辑", true, null, type);
        } else {
            activity.showToast("所选视频文件不存在或者已损坏");
        }
    }

    /**
     * convertCallBack reads type when the 513 result arrives, so set it before the import starts.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void showImportDialog(){
        // The dialog's stitch and edit buttons are relabelled as album video and local audio, and
        // the listener receives the chosen item index.
        PictureEditDialog dialog = new PictureEditDialog(activity, item -> {
            handleImportChoice(item);
        });
        dialog.getTitleView().setText("本地导入");
        dialog.getStitchButton().setText("相册视频");
        dialog.getEditButton().setText("本地音频");

        dialog.show();
    }
}
