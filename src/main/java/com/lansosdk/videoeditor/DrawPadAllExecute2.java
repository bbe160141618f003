/*
 * Wraps DrawPadAllRunnable2 so that a failed setup surfaces as an exception. After the base
 * constructor, setup runs; if the pad is then not running, an Exception naming the size is thrown.
 * The add methods forward to the base ones with a start of 0 and an end of Long.MAX_VALUE, so each
 * layer spans the whole pad.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPadAllRunnable2;
import com.lansosdk.box.GifLayer;
import com.lansosdk.box.MVCacheLayer;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.box.LSOVideoOption;

/**
 * 后台合成: 把多个图层画到一个面板上并编码成视频, 由box的DrawPadAllRunnable2在自己的线程里完成.
 * <p>
 * 构造时就启动面板线程并准备好编码器, 随后加图层, 最后start()开始合成; 结果通过
 * setOnLanSongSDKCompletedListener的回调给出.
 */
public class DrawPadAllExecute2 extends DrawPadAllRunnable2 {

    /**
     * @param durationUs 合成视频的总时长, 微秒
     * @throws Exception 编码器准备失败(例如分辨率过低)时
     */
    public DrawPadAllExecute2(Context context, int padWidth, int padHeight, long durationUs) throws Exception {
        super(context, padWidth, padHeight, durationUs);
        setup();
        // isRunning right after setup is the only success test. A failure, for example at too
        // small a size, ends construction here.
        if (!isRunning()) {
            throw new Exception("DrawPadAllExecute2 setup failed: " + padWidth + "x" + padHeight);
        }
    }

    /**
     * 增加一个视频层, 从面板开始一直显示到结束.
     */
    public VideoFrameLayer addVideoLayer(LSOVideoOption option) {
        // The two false flags are passed to the base call as they are.
        return addVideoLayer(option, 0, Long.MAX_VALUE, false, false);
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return addBitmapLayer(bitmap, 0, Long.MAX_VALUE);
    }

    /**
     * 增加一个图片层, 图片从文件解码.
     */
    public BitmapLayer addBitmapLayer(String path) {
        // BitmapFactory.decodeFile gives null for a missing or undecodable file, and that null
        // goes to the base addBitmapLayer unchanged.
        return addBitmapLayer(BitmapFactory.decodeFile(path), 0, Long.MAX_VALUE);
    }

    public GifLayer addGifLayer(String gifPath) {
        return addGifLayer(gifPath, 0, Long.MAX_VALUE);
    }

    public GifLayer addGifLayer(int resId) {
        return addGifLayer(resId, 0, Long.MAX_VALUE);
    }

    /**
     * 增加一个MV层: 彩色视频加黑白遮罩视频, 一直显示; MV的声音也加入.
     */
    public MVCacheLayer addMVLayer(String colorPath, String maskPath) {
        return addMVLayer(colorPath, maskPath, 0, Long.MAX_VALUE, false);
    }

    /**
     * 增加一个声音, 从面板开始处播放整个文件.
     *
     * @param loop 声音比面板短时是否循环
     */
    public AudioLayer addAudioLayer(String path, boolean loop) {
        // Looping is applied only when the base call returns a layer; null is returned as is.
        AudioLayer layer = addAudioLayer(path, 0, 0, Long.MAX_VALUE);
        if (layer != null) {
            layer.setLooping(loop);
        }
        return layer;
    }
}
