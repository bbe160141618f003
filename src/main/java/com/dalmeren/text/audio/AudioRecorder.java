/*
 * Records microphone audio into a series of segment files under an app folder on external storage,
 * with all state held in static fields shared by every caller. start stores the callback and adds
 * a new timestamped segment path. It then runs a loop on the calling thread that reports loudness
 * and total time roughly every 150 ms until the recording flag is cleared. Pause and resume keep
 * one recorder and add each finished stretch to elapsedTime, while stopRecording closes the
 * recorder and reports the total and the segment paths. Recording is cut off once the total passes
 * 60 seconds, and deleteRecordFiles removes the segments and resets the counters.
 */
package com.dalmeren.text.audio;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorder {

    private final static String logTag = "c"; //日志tag
    private static String filePath; //录音生成的文件路径
    private static String recordDir; //录音文件生成目录
    private static String fileName = "record_file"; //录音文件名
    private static MediaRecorder recorder; //媒体录制对象

    private static String appFolderName = "EasyApp"; //App名称
    private static String recordFolderName = "record"; //录音目录名称

    private static RecordCallback callback; //录音回调监听

    /**
     * Milliseconds from finished stretches only; the stretch in progress is added from
     * segmentStartTime when reporting, pausing or stopping.
     */
    public static int elapsedTime; //录音总时间

    private static volatile boolean recording = false; //录音状态标记
    private static boolean paused = false;  // 录音暂停标志

    private static long segmentStartTime;  //录音时段开始时间

    /**
     * Segment paths in creation order. prepareNextFile appends and only deleteRecordFiles clears,
     * so paths pile up across start calls until then.
     */
    private static List<String> recordFiles = new ArrayList<>();

    private static int amplitudeScale = 1; //录音音量识别调整系数

    /**
     * 录音回调接口
     */
    public interface RecordCallback {

        void onError();

        void onPaused(List<String> recordFiles);

        void onMaxDurationReached();

        void onAmplitude(double amplitude, long allRecordTime);

        void onFinished(long recordTime, List<String> recordFiles);
    }

    /**
     * 获取最终录音文件路径
     */
    public static String getResultFilePath() {
        // Returns the same fixed file name in the record folder on each call; nothing here writes
        // to it.
        String resultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName + "/"
                + recordFolderName + "/" + "result_record.wav";
        FileUtil.checkFilePath(resultPath);
        return resultPath;
    }

    /**
     * 获取所有的录音片段文件
     */
    public static List<File> getRecordFiles() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < recordFiles.size(); i++) {
            files.add(new File(recordFiles.get(i)));
            Log.d(logTag, "getmRecordFiles: path--->" + recordFiles.get(i));
        }
        return files;
    }

    /**
     * 准备临时音频文件
     */
    private static void prepareNextFile() {
        // filePath first holds only the storage root and is then overwritten with the full segment
        // path, which startRecordingLoop hands to the recorder.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        recordDir = filePath + "/" + appFolderName + "/" + recordFolderName + "/";
        File dirFile = new File(recordDir);
        FileUtil.checkDir(dirFile);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        fileName = String.valueOf(System.currentTimeMillis());
        filePath = recordDir + fileName + ".wav";
        recordFiles.add(filePath);
        FileUtil.checkDirPath(recordDir);
    }

    /**
     * 删除录音片段文件
     */
    public static void deleteRecordFiles() {
        recording = false;
        paused = false;
        elapsedTime = 0;
        for (int i = 0; i < recordFiles.size(); i++) {
            File file = new File(recordFiles.get(i));
            if (!file.delete()) {
                Log.e(logTag, "onDeleteFile: " + recordFiles.get(i) + "  删除失败!!!");
            }
        }
        recordFiles.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void release() {
        // The recorder is non-null only between a successful start and a stop, so release leaves
        // an idle recorder alone but still zeroes the total after stopRecording has reported it.
        if (recorder != null) {
            stopRecording();
            recorder = null;
        }
        elapsedTime = 0;
    }

    /**
     * 暂停录音
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void pauseRecording() {
        if (recorder != null) {
            paused = true;
            recorder.pause();
            // Closes out the current stretch: for example, 10 s recorded then paused adds 10000
            // ms, and stopRecording will not add it again.
            elapsedTime += System.currentTimeMillis() - segmentStartTime;
            // Assumes start has already set the callback.
            callback.onPaused(recordFiles);
        }

    }

    /**
     * 继续录音
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void resumeRecording() {
        try {
            //继续录音
            if (recorder != null) {
                // A new stretch starts here, so time spent paused is never counted.
                recorder.resume();
                segmentStartTime = System.currentTimeMillis();
                paused = false;
            } else {
                Log.w(logTag, "resumeRecording: mRecorder is null!!!");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音动作
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void startRecordingLoop() {
        Log.i("LogTree", "startAction");
        try {
            // Guards against a second loop; the flag is set only after start succeeds, so a failed
            // prepare leaves it false.
            if (recording) {
                return;
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            Log.w(logTag, "RecordUtil: filePath = " + filePath);
            recorder.prepare(); //录音准备 进入Prepared状态
            recorder.start(); //进入Recording状态
            segmentStartTime = System.currentTimeMillis();
            recording = true;
            long lastFetchTime = System.currentTimeMillis();
            // Blocks the calling thread until recording is cleared, either by stopRecording from
            // another thread or by the 60 second cut-off in updateMicStatus. recording is volatile
            // so that change is seen here.
            while (recording) {
                if (!paused && System.currentTimeMillis() - lastFetchTime > 150) { //每0.15秒获取录音分贝
                    lastFetchTime = System.currentTimeMillis();
                    // Total so far: 15000 ms from earlier stretches plus 4000 ms since the last
                    // resume gives 19000.
                    long allRecordTime = elapsedTime + (lastFetchTime - segmentStartTime);
                    updateMicStatus(allRecordTime, callback);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            callback.onError();
            recording = false;
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError();
            recording = false;
            recorder.release();
            recorder = null;
        }

    }

    /**
     * 停止录音
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void stopRecording() {
        //录制已经结束
        if (!recording) {
            Log.e(logTag, "stop: 录音已停止");
            return;
        }
        // Taken before the flag is cleared, because a paused session already counted its last
        // stretch in pauseRecording.
        boolean wasPaused = paused;
        recording = false;
        paused = false;
        //停止录制
        if (recorder != null) {
            try {
                Log.w(logTag, "stopRecord: 停止录音..");
                recorder.stop();
                recorder.release();
                recorder = null;
                if (!wasPaused) {
                    elapsedTime += System.currentTimeMillis() - segmentStartTime;
                }
                callback.onFinished(elapsedTime, recordFiles);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recorder.reset();
                recorder.release();
                recorder = null;
                Log.w(logTag, "stopRecord: 录音失败");
                //录音失败
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                callback.onError();
            }
        }
    }

    /**
     * 开始录音
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void start(RecordCallback recordCallback) {
        // The callback is replaced even while a session is running, so a second call redirects the
        // running session's events to the new callback.
        callback = recordCallback;
        if (recording) {
            return;
        }
        //生成音频临时储存文件
        prepareNextFile();
        //执行录音
        startRecordingLoop();
    }

    /**
     * 更新麦克状态(是否有声音)
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void updateMicStatus(long allRecordTime, RecordCallback listener) {
        Log.i("LogTree", "updateMicStatus allRecordTime: " + allRecordTime);
        if (recorder != null && listener != null) {
            // getMaxAmplitude gives the peak since the previous call. With a scale of 1, a peak of
            // 1000 gives 20 * log10(1000) = 60 dB, and peaks of 1 or less are skipped so the log
            // is never zero or negative.
            double ratio = (double) recorder.getMaxAmplitude() / amplitudeScale;
            if (ratio > 1) {
                double db = 20 * Math.log10(ratio);
                if (recording) {
                    listener.onAmplitude(db, allRecordTime);
                }
            }
            // Past 60000 ms the callback is told first, and then stopRecording ends the session,
            // which also ends the loop that called this method.
            if (allRecordTime > 60000) {
                listener.onMaxDurationReached();
                stopRecording();
                recording = false;
            }
        }
    }
}
