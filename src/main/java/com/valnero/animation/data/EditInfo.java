package com.valnero.animation.data;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An item that LogoView draws over the preview and lets the user move, rotate and scale: a logo,
 * the timer, the indicator or a progress bar. The draw area is in view pixels; drawForCompose maps
 * it onto the larger export canvas.
 */
public abstract class EditInfo {

    /**
     * Null until the first preview draw; the shown drawForCompose overrides draw nothing while it
     * is null.
     */
    public RectF mDrawArea;
    public float mRotateDegree;
    public boolean mRemoved;
    // 为 true 后不再按画布重新计算绘制区域, 保留用户的拖动和缩放
    public boolean mInited;
    public boolean mOutSideEnable = true;
    public boolean mLimitSize;
    /**
     * False here; IndicatorInfo and TimeInfo set it true in their constructors.
     */
    public boolean mEditEnable;
    // 限制大小时, 短边不小于mMinIconSize, 长边不大于mMaxIconSize
    public int mMinIconSize;
    public int mMaxIconSize;

    /**
     * Draws the item on the preview canvas at the given play time (µs).
     */
    public void draw(Canvas canvas, long time) {
    }

    /**
     * Draws the item on the export canvas, whose size is scaleRatio times the preview's.
     */
    public abstract void drawForCompose(Canvas canvas, long time, float scaleRatio);

    public RectF getDrawArea() {
        return mDrawArea;
    }

    public void setDrawArea(RectF drawArea) {
        mDrawArea = drawArea;
    }

    public float getRotateDegree() {
        return mRotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        mRotateDegree = rotateDegree;
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }

    /**
     * Setting false makes the next preview draw put the area back at its default place.
     */
    public void setInited(boolean inited) {
        mInited = inited;
    }

    public boolean isOutSideEnable() {
        return mOutSideEnable;
    }

    public boolean isLimitSize() {
        return mLimitSize;
    }

    public void setLimitSize(boolean limitSize) {
        mLimitSize = limitSize;
    }

    public boolean isEditEnable() {
        return mEditEnable;
    }
}
