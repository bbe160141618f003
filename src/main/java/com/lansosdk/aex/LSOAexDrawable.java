/*
 * Wraps an AE model and reads the frame rate and frame count straight from it on every call.
 */
package com.lansosdk.aex;

import com.lansosdk.aex.content.model.CompositionSource;

/**
 * 一个AE模型的动画: 帧率, 帧数和时长来自模型.
 */
public class LSOAexDrawable {

    private final CompositionSource model;

    public LSOAexDrawable(CompositionSource model) {
        this.model = model;
    }

    public CompositionSource getAexModel() {
        return model;
    }

    public float getFrameRate() {
        return model.frameRate;
    }

    public int getFrameCount() {
        return model.frameCount;
    }

    /**
     * 时长, 微秒: 帧数除以帧率.
     */
    public long getDurationUs() {
        // Multiplies as a long before dividing by the float rate: 90 frames at 30 fps gives
        // 90000000 / 30 = 3000000 us; a rate of 0 gives infinity, which the cast turns into
        // Long.MAX_VALUE.
        return (long) (model.frameCount * 1000000L / model.frameRate);
    }
}
