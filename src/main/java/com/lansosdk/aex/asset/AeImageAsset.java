/*
 * Describes one image slot of an AE composition and sends frame reads to whichever source is set,
 * checking the video first and then the composition; a bitmap alone produces no frames here. Size
 * queries follow the same order and fall back to the stored width and height. Per-frame transforms
 * are looked up by clamping the frame number into the list.
 */
package com.lansosdk.aex.asset;

import android.graphics.Bitmap;

import com.lansosdk.aex.model.keyframe.AeTransform;
import com.lansosdk.box.AECompositionRender;
import com.lansosdk.box.OnCustomFrameOutListener;
import com.lansosdk.box.VideoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * AE合成里的一张图片素材: 内容来自一张图片(bitmap), 一个视频(videoSource)或一个AE合成(frameSource);
 * 每帧的位置, 锚点, 旋转, 透明度在transforms里, 按帧号取.
 */
public class AeImageAsset {

    public String id;
    public int width;
    public int height;
    public long startTimeUs;
    public long durationUs;
    public int frameCount;
    public Bitmap bitmap;
    public VideoSource videoSource;
    public AECompositionRender frameSource;
    public OnCustomFrameOutListener frameOutListener;

    /**
     * 每帧的变换, 下标是帧号.
     */
    public final List<AeTransform> transforms = new ArrayList<AeTransform>();

    /**
     * 第frame帧的变换; 超出范围时取最近的一帧, 没有关键帧时返回null.
     */
    public AeTransform getTransform(int frame) {
        if (transforms.isEmpty()) {
            return null;
        }
        // Clamps into 0..size-1: with 30 entries, frame -5 gives entry 0 and frame 40 gives entry
        // 29.
        return transforms.get(Math.max(0, Math.min(frame, transforms.size() - 1)));
    }

    /**
     * 准备内容的来源, 以便读取第一帧.
     */
    public void refresh() {
        // Only a video needs preparing; the other sources are left as they are.
        if (videoSource != null) {
            videoSource.prepare();
        }
    }

    /**
     * 读取timeUs时刻的一帧YUV数据.
     */
    public void readFrame(byte[] yuv, long timeUs) {
        // When both sources are set the video wins; with neither, yuv is left untouched.
        if (videoSource != null) {
            videoSource.readFrame(yuv, timeUs);
        } else if (frameSource != null) {
            frameSource.readFrame(yuv, timeUs);
        }
    }

    public int getVideoWidth() {
        return videoSource != null ? videoSource.getWidth() : frameSource != null ? frameSource.getWidth() : width;
    }

    public int getVideoHeight() {
        return videoSource != null ? videoSource.getHeight() : frameSource != null ? frameSource.getHeight() : height;
    }

    public int getVideoRotation() {
        // Only a video carries a rotation; every other source reports 0.
        return videoSource != null ? videoSource.getRotation() : 0;
    }
}
