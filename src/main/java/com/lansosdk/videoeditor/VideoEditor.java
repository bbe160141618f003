/*
 * Builds ffmpeg argument arrays for editing jobs and runs them through the inherited
 * BoxVideoEditor executor, adding cancellation and optional progress reporting. The edit methods
 * pick an output path with LanSongFileUtil and call run, which goes through the overridden
 * executeVideoEditor and then checks the output file. When a progress listener is set,
 * executeVideoEditor puts -progress with a temp file in front of the command. A ProgressReader
 * thread then polls that file and posts percentages to the main thread until finish is called.
 */
package com.lansosdk.videoeditor;

import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.BoxMediaInfo;
import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.LanSoEditorBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音视频编辑: 每个方法拼出一条ffmpeg命令, 由box的BoxVideoEditor执行, 成功时返回输出文件的路径, 失败返回null.
 * 方法都阻塞到命令结束, 不要在主线程调用. 进度(0..100)在主线程回调.
 */
public class VideoEditor extends BoxVideoEditor {

    private onVideoEditorProgressListener progressListener;
    /**
     * volatile because cancel may run on a different thread from the one blocked in
     * executeVideoEditor.
     */
    private volatile boolean cancelled = false;

    public void setOnProgressListener(onVideoEditorProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 执行一条命令(ffmpeg后面的参数), 返回0表示成功. 有进度监听时让ffmpeg把进度写到一个临时文件,
     * 另一个线程读它, 按已处理的时间占总时长的比例回调.
     */
    @Override
    public int executeVideoEditor(String[] cmds) {
        if (cancelled) {
            return -1;
        }
        if (progressListener == null) {
            return super.executeVideoEditor(cmds);
        }
        File progressFile;
        // If the progress file can't be created, the command still runs, only without progress
        // callbacks.
        try {
            File dir = new File(LanSoEditorBox.getTempFileDir());
            dir.mkdirs();
            progressFile = File.createTempFile("progress", ".txt", dir);
        } catch (IOException e) {
            return super.executeVideoEditor(cmds);
        }
        // -progress goes first so ffmpeg reads it as a global option ahead of the inputs.
        List<String> args = new ArrayList<String>(Arrays.asList("-progress", progressFile.getAbsolutePath()));
        args.addAll(Arrays.asList(cmds));
        // The total is computed from the caller's cmds before the command starts; a total of 0
        // means report posts nothing and only finish can post.
        ProgressReader reader = new ProgressReader(progressFile, durationUs(cmds));
        reader.start();
        int ret = super.executeVideoEditor(args.toArray(new String[0]));
        // finish runs only after the command returns and joins the reader before its last report.
        reader.finish(ret == 0);
        progressFile.delete();
        return ret;
    }

    /**
     * 取出视频轨道(不含声音), 不重新编码.
     */
    public String executeGetVideoTrack(String videoPath) {
        String dst = LanSongFileUtil.createFile("mp4");
        // -map 0:v:0 takes the first video stream of the input; copy avoids re-encoding and -y
        // overwrites dst.
        return run(new String[]{"-i", videoPath, "-map", "0:v:0", "-vcodec", "copy", "-an", "-y", dst}, dst);
    }

    /**
     * 去掉最多4个区域的水印(每个区域x, y, 宽, 高, 单位是画面的像素; 宽或高为0的区域不用), 声音不变.
     */
    public String executeDeleteLogo(String videoPath,
                                    int x1, int y1, int w1, int h1,
                                    int x2, int y2, int w2, int h2,
                                    int x3, int y3, int w3, int h3,
                                    int x4, int y4, int w4, int h4) {
        BoxMediaInfo info = new BoxMediaInfo(videoPath);
        // The frame size is needed to clip the areas, so a file that fails to prepare or has no
        // video gives null.
        if (!info.prepare() || !info.hasVideo()) {
            return null;
        }
        int[][] areas = {{x1, y1, w1, h1}, {x2, y2, w2, h2}, {x3, y3, w3, h3}, {x4, y4, w4, h4}};
        StringBuilder filter = new StringBuilder();
        for (int[] a : areas) {
            String delogo = delogo(a[0], a[1], a[2], a[3], info.getWidth(), info.getHeight());
            if (delogo != null) {
                // Accepted areas are joined with commas into one -vf chain, for example
                // delogo=...,delogo=... for two areas.
                filter.append(filter.length() > 0 ? "," : "").append(delogo);
            }
        }
        // If all four areas are rejected there is nothing to remove, so no command runs.
        if (filter.length() == 0) {
            return null;
        }
        String dst = LanSongFileUtil.createFile("mp4");
        List<String> cmd = new ArrayList<String>(Arrays.asList("-i", videoPath, "-vf", filter.toString()));
        // Audio is stream-copied only when the file has it; the video is re-encoded because of the
        // filter.
        if (info.hasAudio()) {
            cmd.addAll(Arrays.asList("-acodec", "copy"));
        }
        cmd.addAll(Arrays.asList("-y", dst));
        return run(cmd.toArray(new String[0]), dst);
    }

    /**
     * 停止正在执行的命令, 之后的命令也不再执行.
     */
    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    /**
     * delogo要求区域在画面里并离开边缘至少一个像素; 区域超出时裁到画面内, 太小时不用.
     */
    private static String delogo(int x, int y, int w, int h, int width, int height) {
        int left = Math.max(x, 1);
        int top = Math.max(y, 1);
        int right = Math.min(x + w, width - 1);
        int bottom = Math.min(y + h, height - 1);
        // At least 2 pixels must remain on each side after clipping. For example, x=0, y=0, w=100,
        // h=50 in a 640x360 frame clips to left=1, top=1, right=100, bottom=50 and gives w=99,
        // h=49.
        if (w <= 0 || h <= 0 || right - left < 2 || bottom - top < 2) {
            return null;
        }
        return "delogo=x=" + left + ":y=" + top + ":w=" + (right - left) + ":h=" + (bottom - top);
    }

    /**
     * 执行命令; 成功且输出文件不为空时返回dst, 否则删掉残留的文件返回null.
     */
    String run(String[] cmd, String dst) {
        File out = new File(dst);
        // File.length is 0 for a missing file, so a command that reports success without output
        // still returns null.
        if (executeVideoEditor(cmd) == 0 && out.length() > 0) {
            return dst;
        }
        out.delete();
        return null;
    }

    /**
     * 命令要处理的时长: -t给出的秒数, 否则第一个输入文件的时长减去-ss.
     */
    private static long durationUs(String[] cmds) {
        String input = null;
        double start = 0;
        // i + 1 < length keeps each option paired with the value after it.
        for (int i = 0; i + 1 < cmds.length; i++) {
            if ("-t".equals(cmds[i])) {
                // The first -t returns at once; for example, -t 3 gives 3,000,000 us, and -ss no
                // longer matters.
                return (long) (Double.parseDouble(cmds[i + 1]) * 1000000);
            } else if ("-ss".equals(cmds[i])) {
                start = Double.parseDouble(cmds[i + 1]);
            } else if ("-i".equals(cmds[i]) && input == null) {
                input = cmds[i + 1];
            }
        }
        if (input == null) {
            return 0;
        }
        BoxMediaInfo info = new BoxMediaInfo(input);
        if (!info.prepare()) {
            return 0;
        }
        // Takes the longer of the video and audio durations minus start, clamped at 0; for
        // example, a 10 s input with -ss 2.5 gives 7,500,000 us.
        return Math.max(0, (long) ((Math.max(info.vDuration, info.aDuration) - start) * 1000000));
    }

    /**
     * 读ffmpeg的进度文件(每隔一段时间写一组key=value, 其中out_time_us是已处理到的时间).
     */
    private class ProgressReader extends Thread {
        private final File file;
        private final long totalUs;
        /**
         * Bound to the main looper, so onProgress runs on the UI thread whichever thread calls
         * post.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean running = true;
        /**
         * Starts at -1 so the first percent always posts; equal readings after that are dropped.
         */
        private int lastPercent = -1;

        ProgressReader(File file, long totalUs) {
            this.file = file;
            this.totalUs = totalUs;
        }

        @Override
        public void run() {
            while (running) {
                report();
                try {
                    // Polls every 100 ms; the interrupt from finish cuts the sleep short and ends
                    // the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /**
         * 停止读取; 命令成功时最后报告100.
         */
        void finish(boolean done) {
            running = false;
            // interrupt wakes the sleep, and join waits so the last report below can't overlap a
            // post from the thread itself.
            interrupt();
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (done) {
                // On success the last callback is 100, even when the last out_time_us fell short
                // of the estimate.
                post(100);
            } else {
                report();
            }
        }

        private void report() {
            long doneUs = lastOutTimeUs();
            if (totalUs > 0 && doneUs >= 0) {
                // For example, 3,750,000 of 7,500,000 us posts 50; the cap at 100 covers out_time
                // passing the estimated total.
                post((int) Math.min(100, doneUs * 100 / totalUs));
            }
        }

        /**
         * synchronized because both the reader thread and finish, on the executing thread, read
         * and write lastPercent here.
         */
        private synchronized void post(final int percent) {
            if (percent != lastPercent) {
                lastPercent = percent;
                final onVideoEditorProgressListener listener = progressListener;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(VideoEditor.this, percent);
                        }
                    });
                }
            }
        }

        private long lastOutTimeUs() {
            String text;
            try (FileInputStream in = new FileInputStream(file)) {
                // The whole file is read on each poll; ffmpeg appends blocks, so the last
                // out_time_us entry is the newest.
                byte[] data = new byte[(int) file.length()];
                int n = in.read(data);
                text = new String(data, 0, Math.max(n, 0), "UTF-8");
            } catch (IOException e) {
                return -1;
            }
            // -1 makes report skip this poll: the file is unreadable, the key hasn't been written
            // yet, or the value doesn't parse.
            int at = text.lastIndexOf("out_time_us=");
            if (at < 0) {
                return -1;
            }
            // If there is no newline after the key, the value runs to the end of the text.
            int end = text.indexOf('\n', at);
            try {
                return Long.parseLong(text.substring(at + "out_time_us=".length(), end < 0 ? text.length() : end).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
