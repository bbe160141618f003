/*
 * Applies a VoiceType's pitch, rate and tempo to a recorded file with SoundTouch's
 * SoundStreamFileWriter and reports the outcome through VoiceChangeListener. The output sits next
 * to the input, named by prefixing the type's flag to the file name. An existing non-empty output
 * is reused at once without reprocessing. Otherwise the writer runs on a new thread and the
 * listener is called from its writing callbacks. The original type returns without processing and
 * without calling the listener.
 */
package com.dalmeren.text.impl;

import com.dalmeren.util.FileUtils;
import com.dalmeren.util.LogUtils;
import com.smp.soundtouchandroid.SoundStreamFileWriter;

import java.io.File;
import java.io.IOException;

/**
 * 录音完成后的变声处理
 */
public class VoiceChangeTask {

    private String inputPath;
    /**
     * Holds the input for the original voice, and the target once processing finishes or a cached
     * file is found.
     */
    private String outputPath;

    private VoiceChangeListener listener;
    public VoiceChangeTask(String inputPath, VoiceChangeListener listener){
        this.listener = listener;
        this.inputPath = inputPath;
    }

    /**
     * Example: input /x/rec.wav with VT_XIAOWANZI gives the target /x/_keai_rec.wav.
     */
    public void process(VoiceType type){
        if(type.isOrigin()){
            outputPath = inputPath;
            return;
        }

        File sourceFile = new File(inputPath);
        String voiceVoicePath = sourceFile.getParent() + File.separator + type.typeFlag + sourceFile.getName(); //变音后的目标文件

        //变音文件是否已存在或者变音文件错误
        File targetFile = new File(voiceVoicePath);
        // A missing target is generated, and a zero-length one is treated as unusable and written
        // again.
        if(!FileUtils.isFileExists(voiceVoicePath) || targetFile.length() == 0){
            try {
                // Tempo and pitch are passed here and again through the setters below; rate is
                // applied only through the setters.
                SoundStreamFileWriter writer = new SoundStreamFileWriter(0, inputPath, voiceVoicePath, type.tempoChange, type.pitchSemi);
                writer.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {
                    @Override
                    public void onExceptionThrown(String msg) {
                        LogUtils.logError("dev", "变音处理失败：" + msg);
                        if(listener != null){
                            listener.onVoiceChangeFailed();
                        }
                    }

                    @Override
                    public void onFinishedWriting(boolean success) {
                        // outputPath is written inside the writer's callback, so it may be set on
                        // a different thread from the one that called process.
                        outputPath = voiceVoicePath;
                        LogUtils.logInfo("dev", "变声处理完成：" + outputPath);
                        if(listener != null){
                            listener.onVoiceChangeFinished(voiceVoicePath);
                        }
                    }

                    @Override
                    public void onTrackEnd(int track) {

                    }

                    @Override
                    public void onProgressChanged(int position, double progress, long lengthInBytes) {
                        // Progress is only logged.
                        LogUtils.logError("dev", "变声处理进度：" + progress);
                    }
                });

                // The rate ends as type.rateChange because the second call overwrites the 1.
                writer.setRateChange(1);
                writer.setRateChange(type.rateChange);
                writer.setPitchSemi(type.pitchSemi);
                writer.setTempoChange(type.tempoChange);

                Thread thread = new Thread(writer);
                thread.start();
                writer.start();

            } catch (IOException e) {
                // An IOException from creating the writer is only printed, and the listener
                // receives neither callback.
                e.printStackTrace();
            }
        } else {
            // With a cached result the listener is called synchronously, on the thread that called
            // process.
            outputPath = voiceVoicePath;
            if(listener != null){
               listener.onVoiceChangeFinished(voiceVoicePath);
            }
        }
    }

    public interface VoiceChangeListener {
        void onVoiceChangeFinished(String voiceVoicePath);
        void onVoiceChangeFailed();
    }
}
