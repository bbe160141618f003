/*
 * Plain pair of begin and end progress values with no checks. The no-argument constructor leaves
 * both at 0, and nothing requires begin to be at most end.
 */
package com.valnero.animation.widget.handdraw;

/**
 * 绘制进度区间
 */
public class ProgressRange {
    /**
     * 开始绘制的进度
     */
    public float beginProgress;

    /**
     * 绘制结束进度
     */
    public float endProgress;

    public ProgressRange(float beginProgress, float endProgress) {
        this.beginProgress = beginProgress;
        this.endProgress = endProgress;
    }

    public ProgressRange() {
        super();
    }

    public float getBeginProgress() {
        return beginProgress;
    }

    public void setBeginProgress(float beginProgress) {
        this.beginProgress = beginProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }
}
