/*
 * Trimming view that ties a VideoView, a RangeSeekBar and a horizontal thumbnail list together.
 * loadVideo prepares the video, sets the range to its full length, starts playback with a loop
 * task that jumps back to the range start once the range end is passed, and fills ten thumbnails
 * through AudioExtractor. Range changes update the label, the attached AV's clip fields and, on
 * user drags, the playback position. startTrim re-encodes the selected range on a worker thread
 * and reports to the listener on the main thread; reset clears the tasks, thumbnails and range of
 * the current video.
 */
package com.dalmeren.component.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmeren.common.FileManager;
import com.dalmeren.component.adapters.ThumbAdapter;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileUtils;
import com.jaygoo.widget.RangeSeekBar;
import com.lansosdk.videoeditor.VideoEditor;

import java.util.ArrayList;
import java.util.Locale;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

/**
 * 视频裁剪：上面预览视频，下面是缩略图和选择区间的滑块，startTrim把选中的区间裁成新文件
 */
public class VideoTrimmerView extends FrameLayout {

    /** 缩略图张数 */
    private static final int THUMB_COUNT = 10;

    /**
     * Main-thread handler that runs the loop task and carries trim results back to the UI.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private RangeSeekBar rangeSeekBar;
    private TextView rangeText;
    private ThumbAdapter thumbAdapter;
    /**
     * Filled on the UI thread as frames arrive, in arrival order.
     */
    private final ArrayList<Object> thumbs = new ArrayList<>();

    private String videoPath;
    private long durationMs;
    private long startMs;
    /**
     * Selected range in milliseconds, written by onRangeSelected and zeroed by reset.
     */
    private long endMs;
    /**
     * When set, it receives the selected range as clip start, end and flag.
     */
    private AV av;
    private VideoTrimListener listener;
    /**
     * Set by the host; onWindowVisibilityChanged reads it once and clears it.
     */
    private boolean restoreState;

    /** 播放到区间末尾时回到区间开头 */
    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            // Checked every 100 ms, so playback can pass endMs by up to about 100 ms before it
            // jumps; for example, a 2000–5000 range plays to about 5100 and then restarts at 2000.
            if (videoView.isPlaying() && videoView.getCurrentPosition() >= endMs) {
                videoView.seekTo((int) startMs);
            }
            // Reposts itself, so it keeps running until reset or loadVideo removes it.
            handler.postDelayed(this, 100);
        }
    };

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_trimmer_view, this);
        videoView = findViewById(R.id.video_loader);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        rangeText = findViewById(R.id.tv_range);
        RecyclerView thumbList = findViewById(R.id.thumb_list_view);
        thumbList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbAdapter(context, thumbs);
        thumbList.setAdapter(thumbAdapter);
        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Slider values are float milliseconds and are truncated to long.
                onRangeSelected((long) leftValue, (long) rightValue, isFromUser);
            }
        });
    }

    public void setOnTrimVideoListener(VideoTrimListener listener) {
        this.listener = listener;
    }

    /**
     * 裁剪区间保存到这个作品上
     */
    public void setAV(AV av) {
        this.av = av;
    }

    /**
     * 加载视频：准备好后区间为整个视频，并开始循环播放
     */
    public void loadVideo(String path) {
        videoPath = path;
        videoView.setVideoPath(path);
        // Each prepare sets the range back to the full video, so a range chosen earlier is
        // dropped.
        videoView.setOnPreparedListener(mp -> {
            durationMs = mp.getDuration();
            rangeSeekBar.setRange(0, durationMs);
            rangeSeekBar.setValue(0, durationMs);
            videoView.start();
            // Removing first keeps only one loop running if prepare fires more than once.
            handler.removeCallbacks(loopTask);
            handler.post(loopTask);
            // Thumbnail times depend on durationMs, so thumbnails load only after prepare.
            loadThumbs();
        });
    }

    private void loadThumbs() {
        thumbs.clear();
        thumbAdapter.notifyDataSetChanged();
        AudioExtractor.extractFrames(videoPath, THUMB_COUNT, 0, durationMs, new SingleCallback<Bitmap, Integer>() {
            @Override
            public void onSingleCallback(final Bitmap bitmap, Integer index) {
                // Null frames are skipped, so fewer than ten thumbnails may appear.
                if (bitmap != null) {
                    // This callback runs on a background thread; list changes move to the UI
                    // thread under the empty id that reset cancels.
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            thumbs.add(bitmap);
                            thumbAdapter.notifyItemInserted(thumbs.size() - 1);
                        }
                    }, 0);
                }
            }
        });
    }

    private void onRangeSelected(long start, long end, boolean isFromUser) {
        startMs = start;
        endMs = end;
        rangeText.setText(String.format(Locale.US, "%.1fs - %.1fs", start / 1000f, end / 1000f));
        if (av != null) {
            av.startPostion = start;
            av.endPostion = end;
            // The clip flag is set only when the range differs from the full video; for example, 0
            // to durationMs gives false and 500 to durationMs gives true.
            av.isClip = start > 0 || end < durationMs;
        }
        // Only user drags seek the preview; changes made in code leave the playback position as it
        // is.
        if (isFromUser) {
            videoView.seekTo((int) start);
        }
    }

    /**
     * 把选中区间裁成临时目录下的"trim_原文件名"，在主线程回调结果
     */
    public void startTrim() {
        if (listener != null) {
            listener.onTrimStart();
        }
        // The same source name always gives the same temp file, which -y overwrites on each trim.
        final String dst = FileManager.get().getTemp("trim_" + FileUtils.getFileName(videoPath));
        // -ss and -t are seconds with millisecond precision; for example, 1500 to 4250 ms gives
        // -ss 1.500 -t 2.750. Audio is copied, while video is re-encoded with libx264 at the
        // ultrafast preset.
        final String[] command = {"-i", videoPath,
                "-ss", String.format(Locale.US, "%.3f", startMs / 1000f),
                "-t", String.format(Locale.US, "%.3f", (endMs - startMs) / 1000f),
                "-acodec", "copy", "-vcodec", "libx264", "-preset", "ultrafast", "-y", dst};
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    // Success needs exit code 0 and an output file that exists.
                    success = new VideoEditor().executeVideoEditor(command) == 0 && FileUtils.isFileExists(dst);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                // null reports failure to onTrimFinished.
                final String result = success ? dst : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Progress is reported only once, as 100, just before the result; no
                            // intermediate progress is sent.
                            listener.onTrimProgress(100);
                            listener.onTrimFinished(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void pauseVideo() {
        videoView.pause();
    }

    /**
     * 界面回来时从区间开头继续播放
     */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restores only when a video is loaded and the flag is set; the flag is then cleared, so
        // later visibility changes don't restart playback.
        if (visibility == View.VISIBLE && restoreState && videoPath != null) {
            restoreState = false;
            videoView.seekTo((int) startMs);
            videoView.start();
        }
    }

    /**
     * 换视频前清掉当前视频的状态
     */
    public void reset() {
        // Stops playback and the loop task, so the old range no longer seeks the view.
        videoView.stopPlayback();
        handler.removeCallbacks(loopTask);
        // Cancels pending frame extraction and UI inserts under the empty id, along with any other
        // tasks that share that id.
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
        thumbs.clear();
        thumbAdapter.notifyDataSetChanged();
        // Detaching av keeps later range changes from being written to the previous work.
        av = null;
        startMs = 0;
        endMs = 0;
        durationMs = 0;
    }

    public void release() {
        reset();
        // Unlike reset, this also drops the listener, so a trim still running reports to no one.
        listener = null;
    }
}
