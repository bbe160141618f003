/*
 * Wraps AERenderRunnable, giving its background-video, AE and MV adders names by layer position
 * and adding a looping flag to audio. The caller adds layers in any of these calls and then calls
 * startExport, which returns whatever the base start returns.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.box.AERenderRunnable;
import com.lansosdk.box.AudioLayer;

/**
 * 后台导出AE模板: 第一层是背景视频, 第二层是AE动画, 第三层是MV(彩色视频加遮罩视频), 可再加声音.
 * 由box的AERenderRunnable在自己的线程里合成, 结果通过setOnAERenderCompletedListener的回调给出.
 */
public class AECompositionExecute extends AERenderRunnable {

    public AECompositionExecute(Context context) {
        super(context);
    }

    /**
     * 背景视频, 它的宽高和时长决定导出的视频.
     */
    public void addFirstLayer(String videoPath) {
        addBgVideoLayer(videoPath);
    }

    public void addSecondLayer(LSOAeDrawable drawable) {
        addAeLayer(drawable);
    }

    public void addThirdLayer(String colorPath, String maskPath) {
        addMVLayer(colorPath, maskPath);
    }

    /**
     * @param loop 声音比视频短时是否循环
     */
    public AudioLayer addAudioLayer(String audioPath, boolean loop) {
        // Resolves to the base one-argument addAudioLayer. Looping is set only when a layer comes
        // back; a null result is passed through unchanged.
        AudioLayer layer = addAudioLayer(audioPath);
        if (layer != null) {
            layer.setLooping(loop);
        }
        return layer;
    }

    public boolean startExport() {
        return start();
    }
}
