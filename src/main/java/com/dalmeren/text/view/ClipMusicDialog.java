/*
 * Shows a bottom dialog that previews a music file on loop over a placeholder waveform and lets
 * the user pick a range with a RangeView, then cuts that range into a new audio file. Range edits
 * flow through onRangeChanged into the shared startRatio/endRatio fields and the Music's start/end
 * positions. When a drag ends, playClipSegment replays only the chosen segment and re-arms itself
 * through progressRunnable. Tapping "use" dismisses the dialog, runs doCut through an Rx
 * observable, and hands a new Music (clip times, new path, trimmed lyrics) to the click listener
 * via the button view's tag. durationMs must be loaded in onCreate before any ratio is turned into
 * milliseconds.
 */
package com.dalmeren.text.view;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.music.entity.LyricLine;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.view.rangeview.DragMode;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.text.voice.PlaybackProgress;
import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.TimeDateUtils;
import com.lansosdk.videoeditor.AudioEditor;
import com.lansosdk.videoeditor.LanSongFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;

public class ClipMusicDialog extends BaseDialog {

    private RecordView waveView;
    /**
     * Static and shared by every instance; the static initializer fills it once with 90 bars whose
     * heights are random, not read from the audio.
     */
    public static List<PlaybackProgress> showData = new ArrayList<>();

    private Music music;
    private BaseActivity activity;
    /**
     * Total length in ms, loaded in onCreate; every ratio-to-milliseconds conversion in this class
     * multiplies by it.
     */
    private long durationMs;

    /**
     * Receives the "use" button view after a successful cut, with the new Music stored in the
     * view's tag.
     */
    private View.OnClickListener clickListener;

    private TextView timeText;
    private RangeView rangeView;

    public ClipMusicDialog(BaseActivity activity, Music music) {
        super(activity);
        this.music = music;
        this.activity = activity;
    }

    static {
        // 模拟生成波形数据
        for (int i = 0; i < 10; i++) {
            // Nine runs of ten bars, each run around its own base height, so the outline's shape
            // is fixed while the exact heights vary per process.
            showData.add(createWaveItem(randomWaveHeight(63)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(68)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(75)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(68)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(62)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(68)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(75)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(68)));
        }
        for (int i = 0; i < 10; i++) {
            showData.add(createWaveItem(randomWaveHeight(61)));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clip_music);

        findViewById(R.id.clip_music_use_btn).setOnClickListener(v -> onUseClicked(v));

        waveView = (RecordView) findViewById(R.id.clip_music_container);
        waveView.setShowMiddleLine(false);
        waveView.setShowLight(false);
        // The waveform only displays the static placeholder bars (SHOW mode); it does not follow
        // playback.
        waveView.setShowData(showData);
        waveView.setModel(RecordMode.SHOW);

        timeText = (TextView) findViewById(R.id.clip_music_time_tv);
        rangeView = (RangeView) findViewById(R.id.rangeView);

        // Only the percent arguments are used; the raw start/end values from the RangeView are
        // ignored.
        rangeView.setRangeValueChangeListener((start, end, percentStart, percentEnd) -> onRangeChanged(start, end, percentStart, percentEnd));
        rangeView.setRangeDraggingChangeListener(mode -> onRangeDragging(mode));

        // 设置弹框弹出/消失的动画
        setAnimStyle(R.style.QuestionnaireDialog);
        // 设置dialog出现的位置
        setShowBottom(true);

        durationMs = AudioPlayerManager.getInstance().loadDuration(music.getPath());
        // Before the range is applied, the text shows the saved start position but the full
        // duration as both the end and the length.
        timeText.setText(String.format(activity.getString(R.string.clip_music_text1), TimeDateUtils.timeToMMSS(music.getStartPosition() / 1000), TimeDateUtils.timeToMMSS(durationMs / 1000), String.format("%.2f", durationMs / 1000.0f)));
        startPreview();

        // Runs after the text is set, so a saved range moves the handles, which may refresh the
        // text through onRangeChanged.
        applyRangeFromMusic();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private void onUseClicked(View v) {
        // Dismissing stops playback and the replay timer. The cut still works afterwards because
        // it reads only durationMs and the ratio fields, which dismiss leaves alone.
        dismiss();
        activity.showProgressDialog("正在裁剪");
        cutAudio(v);
    }

    /*
     * 播放范围内的片段
     * */
    private void playClipSegment() {
        File file = new File(music.getPath());
        if (file.exists()) {
            // Example: durationMs 200000 with ratios 0.25–0.5 starts at 50000 ms and schedules the
            // next replay 50000 ms later, so the segment loops.
            int startPos = (int) (durationMs * startRatio);
            AudioPlayerManager.getInstance().playAt(file.getPath(), startPos);
            // 取消之前的定时器，重新开始计时
            waveView.removeCallbacks(progressRunnable);
            int segmentMs = (int) ((endRatio - startRatio) * durationMs);
            // 片段播放完后从起点重新播放
            waveView.postDelayed(progressRunnable, segmentMs);
        }
    }

    private void applyRangeFromMusic() {
        // Saved positions are in ms. With start 30000 and end 90000 on a 120000 ms file, the
        // ratios are 0.25 and 0.75. When both positions are 0, the default full range stays.
        if (music.getStartPosition() > 0 || music.getEndPosition() > 0) {
            float startRatio = music.getStartPosition() * 1.0f / durationMs;
            float endRatio = music.getEndPosition() * 1.0f / durationMs;
            rangeView.setRangeRatio(startRatio, endRatio);
        }
    }

    private static PlaybackProgress createWaveItem(double percent) {
        PlaybackProgress item = new PlaybackProgress();
        item.setPercent(percent);
        item.setPosition(0);
        return item;
    }

    /**
     * Returns a height in [min, min + 9). For example, 63 gives a value from 63 up to but not
     * including 72.
     */
    private static float randomWaveHeight(int min) {
        Random random = new Random();
        int max = min + 9;// 上限
        return min + random.nextFloat() * (max - min);
    }

    /**
     * Plays the whole file on loop as soon as the dialog opens; a missing file plays nothing.
     */
    private void startPreview() {
        File file = new File(music.getPath());
        if (file.exists()) {
            AudioPlayerManager.getInstance().play(file.getPath());
            AudioPlayerManager.getInstance().setLooping(true);
        }
    }

    /**
     * Picks an output extension from the MIME type of track 0: AAC keeps "m4a" or "aac" and
     * otherwise becomes "aac", raw PCM becomes "wav", MPEG becomes "mp3". Any other type, an
     * unreadable file or an exception returns "", which makes doCut report an error.
     */
    private String detectAudioSuffix(String audioPath) {
        String suffix = "";
        File file = new File(audioPath);
        // 判断传入的音频路径是否合法
        if (file.exists() && file.isFile() && file.canRead()) {
            MediaExtractor mExtractor = null;
            try {
                mExtractor = new MediaExtractor();
                mExtractor.setDataSource(file.getAbsolutePath());
                // 获取多媒体文件的格式
                MediaFormat mMediaFormat = mExtractor.getTrackFormat(0);
                String getMine = mMediaFormat.getString(MediaFormat.KEY_MIME);
                String getfinalSuffix = LanSongFileUtil.getFileSuffix(audioPath).toLowerCase();
                LogUtils.logError("ClipMusic", "getSuffix---->" + audioPath + " " + getfinalSuffix + " " + getMine);
                if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(getMine)) {
                    if (getfinalSuffix.equals("m4a") || getfinalSuffix.equals("aac")) {
                        suffix = getfinalSuffix;
                    } else {
                        suffix = "aac";
                    }
                } else if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(getMine)) {
                    if (getfinalSuffix.equals("wav")) {
                        suffix = getfinalSuffix;
                    } else {
                        suffix = "wav";
                    }
                } else if (MediaFormat.MIMETYPE_AUDIO_MPEG.equals(getMine)) {
                    if (getfinalSuffix.equals("mp3")) {
                        suffix = getfinalSuffix;
                    } else {
                        suffix = "mp3";
                    }
                }
                LogUtils.logError("ClipMusic", "suffix---->" + suffix);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mExtractor != null) {
                    // Released in finally so the extractor is freed even when reading the format
                    // throws.
                    mExtractor.release();
                }
            }
        }
        return suffix;
    }

    /**
     * The selected range as fractions of durationMs; the default 0–1 is the whole file.
     */
    private float startRatio = 0.0f;
    private float endRatio = 1.0f;

    private void onRangeChanged(float start, float end, float percentStart, float percentEnd) {
        startRatio = percentStart;
        endRatio = percentEnd;

        // Writes the millisecond positions back into the Music passed to the constructor, so the
        // caller's object reflects the last selection.
        music.setStartPosition((int) (percentStart * durationMs));
        music.setEndPosition((int) (percentEnd * durationMs));

        // Example: durationMs 180000 with ratios 0.1–0.4 shows a start at 18 s, an end at 72 s and
        // a length of "54.00".
        timeText.setText(String.format(activity.getString(R.string.clip_music_text1), TimeDateUtils.timeToMMSS((long) (startRatio * durationMs / 1000.0f)), TimeDateUtils.timeToMMSS((long) (endRatio * durationMs / 1000.0f)), String.format("%.2f", (endRatio - startRatio) * durationMs / 1000.0f)));
    }

    private void onRangeDragging(DragMode mode) {
        // Only the end of a drag replays the segment, so moving a handle does not restart playback
        // on every step.
        if (mode == DragMode.DRAGGING_END) {
            playClipSegment();
        }
    }

    private void cutAudio(View v) {
        // doCut signals exactly once, through either onNext or onError, and both handlers close
        // the progress dialog.
        ObservableDecorator.decorate(Observable.create((Observable.OnSubscribe<String>) subscriber -> doCut(subscriber)))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        activity.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        activity.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(String path) {
                        activity.dismissProgressDialog();

                        // 保存路径、裁剪起始时间、裁剪结束时间
                        Music newMusic = new Music(music);
                        newMusic.setStartPosition(0);
                        newMusic.setEndPosition(0);
                        // Clip times stay relative to the original file. For example, 200000 ms at
                        // 0.25–0.5 gives start 50000 and end 100000.
                        long start = (long) (durationMs * startRatio);
                        long duration = (long) ((endRatio - startRatio) * durationMs);
                        long end = start + duration;
                        newMusic.setClipStartPosition(start);
                        newMusic.setClipEndPosition(end);
                        newMusic.setPath(path);
                        // 原歌词里提取截取范围的歌词
                        String lyric = extractLyricSnippet(music.getLyric());
                        newMusic.setLyric(lyric);
                        LogUtils.logInfo(newMusic.getLyric());

                        // The result travels to the listener in the tag of the clicked view, not
                        // as a parameter.
                        v.setTag(newMusic);

                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
    }

    private void doCut(Subscriber subscriber) {
        String suffix = detectAudioSuffix(music.getPath());
        // 无法识别音频格式时直接报错
        if (!TextUtils.isEmpty(suffix)) {
            // The editor takes seconds. For example, 200000 ms at 0.25–0.5 gives startTime 50.0
            // and cutTime 50.0.
            float startTime = durationMs * startRatio / 1000.0f;
            float cutTime = durationMs * (endRatio - startRatio) / 1000.0f;

            String outPath = LanSongFileUtil.createFile(suffix);
            AudioEditor executorAudio = new AudioEditor();
            executorAudio.setOnAudioEditorProgressListener(new AudioEditor.onAudioEditorProgressListener() {
                @Override
                public void onProgress(AudioEditor v, int percent) {
                    // Progress callbacks replace the progress dialog's text with the percentage.
                    activity.showProgressDialog("正在裁剪" + percent + "%");
                }
            });


            // Fast cut first; an empty returned path counts as failure and triggers the
            // re-encoding cut below.
            String spath = executorAudio.executeCutAudioFast(music.getPath(), outPath, startTime, cutTime);// 使用快速裁剪
            LogUtils.logError("ClipMusic", "cutAudio---->" + spath);

            if (TextUtils.isEmpty(spath)) {
                spath = executorAudio.executeCutAudioNormal(music.getPath(), outPath, startTime, cutTime);// 备用的剪切方案.重新编码
            }
            // If both cuts return no path, the subscriber gets the same error as for an
            // unrecognized format.
            if (TextUtils.isEmpty(spath)) {
                subscriber.onError(new Throwable("音频文件格式损坏，无法使用，请选择其他音频试试~"));
            } else {
                subscriber.onNext(spath);
            }
        } else {
            subscriber.onError(new Throwable("音频文件格式损坏，无法使用，请选择其他音频试试~"));
        }
    }

    /**
     * Returns the LRC text between the tags nearest the range's start and end, with the end tag's
     * line appended. It returns "" for empty input or when no line parses, and the whole lyric
     * when a chosen tag is not found verbatim.
     */
    private String extractLyricSnippet(String lyric) {
        if (TextUtils.isEmpty(lyric)) {
            return "";
        }

        // 根据时间范围录取lyric
        long startTime = (long) (durationMs * startRatio);
        long endTime = (long) (durationMs * endRatio);

        // 解析为List<LyricLine>
        String[] lines = lyric.split("\\[");
        List<LyricLine> lyricLines = new ArrayList<>();
        for (String line : lines) {
            line = "[" + line;
            List<LyricLine> parseLine = LyricLine.parseLine(line);
            if (parseLine != null && !parseLine.isEmpty()) {
                lyricLines.addAll(parseLine);
            }
        }
        // 如果没有歌词，直接返回
        if (lyricLines.isEmpty()) {
            return "";
        }

        // 从List<LyricLine>查找和开始时间最接近的时间
        String startTimeStr = formatLrcTime(lyricLines.get(0).timeMs);
        // Takes the first line later than startTime and picks it or the line before it, whichever
        // is closer; ties go to the earlier one. Example: lines at 10000 and 20000 with startTime
        // 18000 pick 20000. If no line is later, the first line is kept.
        for (int i = 1; i < lyricLines.size(); i++) {
            LyricLine lyricLine = lyricLines.get(i);
            if (lyricLine.timeMs > startTime) {
                LyricLine last = lyricLines.get(i - 1);
                if (lyricLine.timeMs - startTime < startTime - last.timeMs) {
                    startTimeStr = formatLrcTime(lyricLine.timeMs);
                } else {
                    startTimeStr = formatLrcTime(last.timeMs);
                }
                break;
            }
        }

        // 找到原始字符串中的位置
        int startIndex = -1;
        if (!TextUtils.isEmpty(startTimeStr)) {
            // Matches only if the lyric writes its tags exactly as formatLrcTime produces them;
            // the first occurrence wins.
            startIndex = lyric.indexOf(startTimeStr);
        }

        // 从List<LyricLine>查找和结束时间最接近的时间
        String endTimeStr = formatLrcTime(lyricLines.get(lyricLines.size() - 1).timeMs);
        String endContent = lyricLines.get(lyricLines.size() - 1).content;
        for (int i = 1; i < lyricLines.size(); i++) {
            LyricLine lyricLine = lyricLines.get(i);
            if (lyricLine.timeMs > endTime) {
                LyricLine last = lyricLines.get(i - 1);
                if (lyricLine.timeMs - endTime < endTime - last.timeMs) {
                    endTimeStr = formatLrcTime(lyricLine.timeMs);
                    endContent = lyricLine.content;
                } else {
                    endTimeStr = formatLrcTime(last.timeMs);
                    endContent = last.content;
                }
                break;
            }
        }

        // 找到原始字符串中的位置
        int endIndex = -1;
        if (!TextUtils.isEmpty(endTimeStr)) {
            endIndex = lyric.indexOf(endTimeStr);
        }

        // 如果找不到，就用完整歌词
        if (startIndex == -1 || endIndex == -1) {
            return lyric;
        }

        // 否则处理字符串
        String result = lyric.substring(startIndex, endIndex) + "\n" + endTimeStr + endContent;
        return result;
    }

    /**
     * Formats into "[aa:bb.cc]", where the first field is whole minutes within the hour, the
     * second whole seconds within the minute, and the third hundredths. Example: 83450 gives
     * "[01:23.45]".
     */
    private String formatLrcTime(long time) {
        StringBuilder sb = new StringBuilder("[");
        long hour = time % (1000 * 60 * 60) / 60 / 1000;
        long minute = time % (1000 * 60) / 1000;
        long second = time % 1000 / 10;
        if (hour < 10) {
            sb.append("0");
            sb.append(hour);
        } else {
            sb.append(hour);
        }
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
            sb.append(minute);
        } else {
            sb.append(minute);
        }
        sb.append(".");
        if (second < 10) {
            sb.append("0");
            sb.append(second);
        } else {
            sb.append(second);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void dismiss() {
        // The replay timer is removed before playback stops, so a pending replay cannot restart
        // audio after the dialog closes.
        waveView.removeCallbacks(progressRunnable);
        progressRunnable = null;
        super.dismiss();
        AudioPlayerManager.getInstance().stop();
    }

    Runnable progressRunnable = () -> onProgressTick();

    private void onProgressTick() {
        playClipSegment();
    }

    public void onPlayProgress(int position) {
    }

}
