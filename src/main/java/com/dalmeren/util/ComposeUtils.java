/*
 * Builds one video composition. It probes the source with MediaInfo, creates a DrawPadAllExecute2
 * the same size as the video, and attaches the caller's listeners. It then adds the source as a
 * video layer followed by each configured audio layer, and starts the pad. A failure to probe, to
 * construct the pad, or during layer setup is reported once through the error listener with code
 * -1.
 */
package com.dalmeren.util;

import android.content.Context;

import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.videoeditor.DrawPadAllExecute2;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;

public class ComposeUtils {

    public static void compose(Context context, String sourPath, float volumnSour,
                               ArrayList<AudioLayerConfig> audiolayers,
                               OnLanSongSDKProgressListener jincheng,
                               OnLanSongSDKCompletedListener wancheng,
                               OnLanSongSDKErrorListener cuowu, boolean isLoop) {
        DrawPadAllExecute2 padExecute = null;
        MediaInfo mediaInfo = new MediaInfo(sourPath);
        // Reports an error when the source cannot be parsed.
        if (!mediaInfo.prepare()) {
            notifyError(cuowu);
            return;
        }
        int width = mediaInfo.getWidth();
        int height = mediaInfo.getHeight();

        try {
            // The pad duration is mediaInfo.vDuration scaled by 1,000,000; for example, 12.5
            // becomes 12500000.
            padExecute = new DrawPadAllExecute2(context, width, height,
                    (long) (mediaInfo.vDuration * 1000f * 1000f));
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(cuowu);
            return;
        }

        // The constructor succeeded, so padExecute is set here.
        padExecute.setOnLanSongSDKProgressListener(jincheng);
        // The listeners are attached before any layer is added or start is called, so events
        // raised by start reach them.
        padExecute.setOnLanSongSDKCompletedListener(wancheng);
        padExecute.setOnLanSongSDKErrorListener(cuowu);
        try {
            LSOVideoOption videoOp = new LSOVideoOption(sourPath);
            videoOp.setAudioVolume(volumnSour);
            // Scaling to the source's own width and height makes the video layer fill the pad.
            videoOp.setScaleSize(width, height);
            padExecute.addVideoLayer(videoOp);
            // A null audiolayers list throws NullPointerException here, which the catch below
            // reports as error -1.
            for (AudioLayerConfig layer : audiolayers) {
                AudioLayer audioLayer = padExecute.addAudioLayer(layer.path, layer.startTime,
                        layer.endTime, layer.offset);
                // The same isLoop flag applies to every audio layer.
                audioLayer.setLooping(isLoop);
                audioLayer.setVolume(layer.volume);
            }
            padExecute.start();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(cuowu);
        }
    }

    private static void notifyError(OnLanSongSDKErrorListener cuowu) {
        // With a null listener, errors from this method are dropped silently.
        if (cuowu != null) {
            cuowu.onLanSongSDKError(-1);
        }
    }

    /**
     * Holds one audio layer's settings. compose reads the private fields directly, which the
     * enclosing class is allowed to do, and passes path, startTime, endTime and offset to
     * addAudioLayer and volume to setVolume.
     */
    public static class AudioLayerConfig {

        private String path;
        private long startTime;
        private long endTime;
        private long offset;
        private float volume;

        public AudioLayerConfig(String path, long startTime, long endTime,
                                long offset, float volume) {
            this.path = path;
            this.startTime = startTime;
            this.endTime = endTime;
            this.offset = offset;
            this.volume = volume;
        }
    }
}
