/*
 * Static helpers for a video file. extractFrames samples evenly spaced frames on a background
 * executor and passes each one to the callback on that thread. extractAudio runs a command through
 * the SDK's VideoEditor on a new thread and reports back on the main thread. formatTime turns
 * seconds into a clock string.
 */
package com.dalmeren.component.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.dalmeren.subtitles.callback.ExtractionListener;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.Locale;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;

/**
 * 从视频里取缩略图和音频
 */
public class AudioExtractor {

    /**
     * Bound to the main looper, so extractAudio's listener runs on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在startMs到endMs之间均匀取count张缩略图，在后台线程逐张回调（图片，序号）
     */
    public static void extractFrames(final String videoPath, final int count, final long startMs, final long endMs,
                                     final SingleCallback<Bitmap, Integer> callback) {
        // reset in VideoTrimmerView cancels tasks with this empty id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("") {
            @Override
            public void execute() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    // Step between frames; for example, 0 to 10000 ms with count 10 gives 1000 ms
                    // and samples 0, 1000, …, 9000, so endMs itself is never taken; a count of 0
                    // gives no frames.
                    long interval = count > 0 ? (endMs - startMs) / count : 0;
                    // isCancelled ends the loop early once the task is cancelled.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        // getFrameAtTime takes microseconds, hence the factor of 1000.
                        long timeUs = (startMs + interval * i) * 1000;
                        // CLOSEST_SYNC takes the nearest sync frame, so a thumbnail may come from
                        // near the asked time rather than exactly at it; a null frame is passed on
                        // as is.
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        callback.onSingleCallback(frame, i);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * 提取音频到dst，格式由dst的扩展名决定；结果在主线程回调
     */
    public static void extractAudio(final String src, final String dst, final ExtractionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -vn drops the video stream and -y overwrites dst; with no codec given, the
                // output format follows dst's extension.
                String[] command = {"-i", src, "-vn", "-y", dst};
                boolean success;
                try {
                    // Success needs exit code 0 and a dst with some bytes; a missing file has
                    // length 0, so it also counts as failure.
                    success = new VideoEditor().executeVideoEditor(command) == 0 && new File(dst).length() > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean result = success;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            listener.onExtracted(dst);
                        } else {
                            listener.onError("音频提取失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 秒数转成"时:分:秒"，例如3725为"01:02:05"
     */
    public static String formatTime(long seconds) {
        // Hours are not wrapped at 24; for example, 90000 gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
