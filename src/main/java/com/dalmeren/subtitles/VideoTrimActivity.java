/*
 * Lets the user trim a video, then sends the trimmed clip onward according to an integer type
 * passed at launch. start stores the caller's listener in a static field and launches the screen
 * with the path, a recognize flag, a button title and the type. initViews wires two header buttons
 * that both call trimmerView.startTrim and differ only in whether recognition is requested. The
 * trimmer reports back through the VideoTrimListener callbacks, where onTrimFinished either hands
 * the path to the static listener or runs processVideo to build an AV and open an editor.
 * onActivityResult turns a returned "words" list into subtitles on that same AV.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.component.trim.VideoTrimListener;
import com.dalmeren.component.trim.VideoTrimmerView;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.subtitles.callback.ExtractionListener;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.NetUtils;
import com.dalmeren.util.StringUtils;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTrimActivity extends BaseActivity implements VideoTrimListener {

    TextView rightText, secondaryRightText;
    VideoTrimmerView trimmerView;
    private String videoPath;
    /**
     * Set by whichever header button was tapped and read after the trim finishes: true leads to
     * audio extraction and recognition, false skips both.
     */
    private boolean recognizeAudio = false;
    /**
     * Static so start can hand it over before the activity exists; onDestroy clears it, and the
     * next start call sets it again.
     */
    private static OnTrimVideoListener trimListener;
    /**
     * Created in processVideo and filled with subtitles in onActivityResult; it stays null if the
     * trimmed file could not be prepared, which onActivityResult reports with a failure toast.
     */
    private AV subtitleAv;
    /**
     * Launch type from the intent, 0 when absent; it decides which buttons show and where the
     * trimmed clip goes.
     */
    private int activityType;

    /**
     *
     * @param title 右侧第二个按钮的标题
     */
    @Keep
    public static void start(Activity activity, String videoPath, String title, boolean recognize, OnTrimVideoListener listener, int type) {
        // The listener is stored before the empty-path check, so it is replaced even when no
        // screen is launched.
        trimListener = listener;
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        Intent intent = new Intent(activity, VideoTrimActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("recognize", recognize);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        rightText = findViewById(R.id.rightText);
        secondaryRightText = findViewById(R.id.rightText2);
        trimmerView = findViewById(R.id.trimmerView);
        findViewById(R.id.leftText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recognition needs the network, an existing file that MediaInfo can prepare, and
                // an audio track; each failed check shows a toast and returns before any trimming
                // starts.
                if (NetUtils.isNetworkAvailable(activity)) {
                    recognizeAudio = true;
                    if(TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()){
                        showToast("文件不存在！");
                        return;
                    }
                    MediaInfo info = new MediaInfo(videoPath);
                    if(!info.prepare()){
                        showToast("文件不支持！");
                        return;
                    }
                    if(!info.isHaveAudio()){
                        showToast("缺少音频！无法识别字幕");
                        return;
                    }
                    // onTrimStart and onTrimProgress later replace this dialog's text, and
                    // onTrimFinished dismisses it.
                    showProgressDialog(false);
                    trimmerView.startTrim();
                } else {
                    showToast("网络不可用，请检查网络！");
                }
            }
        });
        findViewById(R.id.rightText2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path checks only that the file exists and can be prepared, with no network
                // or audio-track check, because no recognition follows.
                if(TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()){
                    showToast("文件不存在！");
                    return;
                }
                MediaInfo info = new MediaInfo(videoPath);
                if(!info.prepare()){
                    showToast("文件不支持！");
                    return;
                }

                recognizeAudio = false;
                trimmerView.startTrim();
            }
        });
        // A missing extra counts as true, so the recognize button is hidden only when the caller
        // passes false.
        boolean recognize = getIntent().getBooleanExtra("recognize", true);
        rightText.setVisibility(recognize ? View.VISIBLE : View.GONE);
        activityType = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            secondaryRightText.setText(title);
        }
        // Types 2, 8 and 13 hide the second button, so for them only the recognition button can
        // start a trim.
        if (2 == activityType || 8 == activityType || 13 == activityType) {
            secondaryRightText.setVisibility(View.GONE);
        } else {
            secondaryRightText.setVisibility(View.VISIBLE);
        }

        // The click handlers read this field when tapped, so it only has to be set before the user
        // can tap.
        videoPath = getIntent().getStringExtra("video_path");
        trimmerView.setOnTrimVideoListener(this);
        trimmerView.loadVideo(videoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 513 and non-null data is handled here.
        if (requestCode == 513 && resultCode == RESULT_OK && data != null) {
            ArrayList wordList = (ArrayList) data.getSerializableExtra("words");
            LogUtils.logError("devtag", "4--------->转换音频文字：" + StringUtils.listToString(wordList));
            // Words are converted before branching, so the AV gets them whatever the type.
            List<Subtitle> list = Subtitle.convertToSubtitle(wordList);
            if (subtitleAv != null) {
                subtitleAv.setSubtitles(list);
                // Each type resets different AV fields before its screen opens; type 13 uses only
                // the word list, and any other type falls through to the video subtitle editor.
                if (2 == activityType) {
                    subtitleAv.setType(0);
                    subtitleAv.setVideoPath("");
                    subtitleAv.setTextEffect(50);
                    AudioSubtitleEditActivity.start(activity, subtitleAv, false);
                } else if (8 == activityType) {//手绘
                    subtitleAv.setVideoPath("");
                    subtitleAv.setType(5);
                    HandDrawActivity.start(activity, subtitleAv, false);
                } else if (13 == activityType) {//提取歌词
                    // A missing or empty list shows a toast instead of opening the lyric screen.
                    if (wordList == null || wordList.isEmpty()) {
                        showToast("暂无歌词");
                    } else {
                        ExtractLyricActivity.start(activity, wordList);
                    }
                } else {
                    sendUmengEvent(activity, "func_add_subtitle");
                    VideoSubtitleEditActivity.start(activity, subtitleAv, false);
                }
            } else {
                showToast("音频处理失败了，请重试~");
            }
            // Every handled result finishes the activity, including the failure-toast branch.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The trimmer is released before the dialog is dismissed, and the static listener is
        // dropped so it does not outlive this screen.
        trimmerView.release();
        dismissProgressDialog();
        trimListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.pauseVideo();
        // Playback stops when the screen leaves the foreground, and the trimmer is flagged to
        // restore its state.
        trimmerView.setRestoreState(true);
    }

    /**
     * Builds an AV from the trimmed file: a duration from the audio or video track, the file moved
     * into the AV's root, then either audio extraction for recognition or straight to the video
     * subtitle editor.
     */
    private void processVideo(String videoPath) {
        showProgressDialog(false, "音频处理中...");
        MediaInfo info = new MediaInfo(videoPath);
        if(info.prepare()){
            LogUtils.logError("devtag", "截取后的视频：" + videoPath + " 语音时长："+info.aDuration + " 视频时长："+info.vDuration);
            subtitleAv = new AV();
            subtitleAv.setType(1);
            // The audio duration is used when recognizing, else the video duration; it is scaled
            // by 1000 and truncated, so 12.5 becomes 12500.
            subtitleAv.setDuration((int) ((recognizeAudio ? info.aDuration : info.vDuration) * 1000));
            // If the move fails the AV keeps the original path, so the later steps work either
            // way.
            if (FileUtils.moveFile(videoPath, subtitleAv.getRoot())) {
                subtitleAv.setVideoPath(subtitleAv.getFilePath(FileUtils.getFileName(videoPath)));
            } else {
                subtitleAv.setVideoPath(videoPath);
            }
            if (recognizeAudio) {//识别文字
                // Checked again on the trimmed file; a missing track dismisses the dialog and
                // leaves the screen open.
                if(!info.isHaveAudio()){
                    dismissProgressDialog();
                    showToast("缺少音频！");
                    return;
                }
                // For a video named clip.mp4 the audio goes to clip.m4a, at the path FileManager
                // gives for this AV's id.
                String audioName = FileUtils.getFileNameWithoutExtension(subtitleAv.getVideoPath());
                String outputPath = FileManager.get().getAVFilePath(subtitleAv.getId(), audioName + ".m4a");
                // The dialog stays up until onExtracted or onError; the activity is not finished
                // here, and onActivityResult finishes it later.
                AudioExtractor.extractAudio(subtitleAv.getVideoPath(), outputPath, new ExtractionListener() {
                    @Override
                    public void onExtracted(String path) {
                        dismissProgressDialog();
                        LogUtils.logError("devtag", "提取截取后的视频的音频：" + outputPath);
                        subtitleAv.setAudioPath(outputPath);
                        // The recognition flag passed on is true only for type 2.
                        boolean recognize = 2 == activityType;
                        AudioConvertTextActivity.start(activity, outputPath, recognize);
                    }

                    @Override
                    public void onError(String message) {
                        dismissProgressDialog();
                        showToast("音频处理失败了，请重试~");
                    }
                });
            } else {
                // Without recognition the editor opens at once with an AV that has no subtitles.
                dismissProgressDialog();
                VideoSubtitleEditActivity.start(activity, subtitleAv, false);
                finish();
            }
        }else{
            showToast("音频处理失败了，请重试~");
            dismissProgressDialog();
        }
    }

    @Override
    public void onTrimStart() {
        showProgressDialog(false, "正在裁剪视频...");
    }

    @Override
    public void onTrimProgress(int progress) {
        showProgressDialog(false, "正在裁剪视频" + progress + "%");
    }

    @Override
    public void onTrimFinished(String path) {
        dismissProgressDialog();
        // An empty path means the trim failed; the screen stays open so another trim can be tried.
        if (TextUtils.isEmpty(path)) {
            showToast("视频裁剪失败");
            return;
        }
        // Types 1 and 3 to 7 return the clip to the caller through the static listener, passing
        // which button was used; all other types are processed here.
        if (1 == activityType || 3 == activityType
                || 4 == activityType || 5 == activityType
                || 6 == activityType || 7 == activityType) {
            if (trimListener != null) {
                trimListener.onTrimVideo(path, recognizeAudio);
            }
            finish();
        } else {
            processVideo(path);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }

    /**
     * Callback given to start; it receives the trimmed clip path and whether the recognition
     * button started the trim.
     */
    @Keep
    public interface OnTrimVideoListener{
        void onTrimVideo(String path, boolean recognizeAudio);
    }
}
