/*
 * Gives the box VideoOneDoRunnable a name in the videoeditor package and adds no behaviour of its
 * own.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.VideoOneDoRunnable;

import java.io.FileNotFoundException;

/**
 * 对一个视频做一次处理(裁剪画面, 加图层, 滤镜...), 由box的VideoOneDoRunnable在自己的线程里完成.
 */
public class VideoOneDo2 extends VideoOneDoRunnable {

    /**
     * Passes both arguments straight up, so any FileNotFoundException comes from the superclass.
     */
    public VideoOneDo2(Context context, String videoPath) throws FileNotFoundException {
        super(context, videoPath);
    }
}
