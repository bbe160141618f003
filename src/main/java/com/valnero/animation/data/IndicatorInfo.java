package com.valnero.animation.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 指示灯: a row of lights that count down to the lyrics. From the begin time to the end time the
 * lights go out one by one from the right, in equal steps; outside that range nothing is drawn.
 * For example, 3 lights over 0 to 3 s show 3 lights in the first second, 2 in the next, 1 in the
 * last.
 */
public class IndicatorInfo extends EditInfo {

    public Bitmap mBitmap;
    public int mIndicatorCount = 3;
    public int mShapeType = -1;
    public long mBeginTimeUs;
    public long mEndTimeUs;
    // 单个指示灯的初始边长
    public int mIconSize;

    public IndicatorInfo(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
        // 40 dp in pixels, e.g. 120 px at density 3.0.
        mIconSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        mEditEnable = true;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        // The default area is set only until mInited is true, so user moves and scaling survive
        // later draws.
        if (!mInited || getDrawArea() == null) {
            initDrawArea(canvas);
        }
        drawAtArea(canvas, time);
    }

    @Override
    public void drawForCompose(Canvas canvas, long time, float scaleRatio) {
        if (getDrawArea() == null) {
            return;
        }
        canvas.save();
        // Scaling from the origin maps the preview coordinates onto the larger export canvas.
        canvas.scale(scaleRatio, scaleRatio, 0, 0);
        drawAtArea(canvas, time);
        canvas.restore();
    }

    /**
     * Centred horizontally, 60 px below the top; the lights are mIconSize square with half a
     * light between them.
     */
    public void initDrawArea(Canvas canvas) {
        float width = rowWidth(mIconSize);
        float left = (canvas.getWidth() - width) / 2;
        float top = 60;
        setDrawArea(new RectF(left, top, left + width, top + mIconSize));
    }

    private float rowWidth(float iconSize) {
        // Lights plus half-light gaps, e.g. 3 lights of 40 px give 3*40 + 2*20 = 160 px.
        return mIndicatorCount * iconSize + (mIndicatorCount - 1) * iconSize / 2;
    }

    /**
     * Lights still on at the given time; 0 before the begin time and from the end time on.
     */
    private int getLitCount(long timeUs) {
        // This check also covers end <= begin, so the division below never divides by zero.
        if (timeUs < mBeginTimeUs || timeUs >= mEndTimeUs) {
            return 0;
        }
        // Integer steps, e.g. 3 lights over 0 to 3,000,000 µs at 1,500,000 give step 1, so 2 stay
        // lit.
        long step = (timeUs - mBeginTimeUs) * mIndicatorCount / (mEndTimeUs - mBeginTimeUs);
        return mIndicatorCount - (int) step;
    }

    private void drawAtArea(Canvas canvas, long time) {
        int lit = getLitCount(time);
        RectF rect = getDrawArea();
        if (mBitmap == null || lit == 0) {
            return;
        }
        // 灯的边长跟随绘制区域高度（缩放后）
        float size = rect.height();
        canvas.save();
        // Rotates about the area centre so the row turns in place.
        canvas.rotate(getRotateDegree(), rect.centerX(), rect.centerY());
        Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        for (int i = 0; i < lit; i++) {
            // Each light is one size wide and starts 1.5 sizes after the one before it.
            float left = rect.left + i * size * 1.5f;
            canvas.drawBitmap(mBitmap, src, new RectF(left, rect.top, left + size, rect.top + size), null);
        }
        canvas.restore();
    }

    /**
     * Applies an edit from the indicator panel; the row keeps its place and light size.
     */
    public void onChange(Bitmap bitmap, int count, int shapeType, long beginTimeUs, long endTimeUs) {
        mBitmap = bitmap;
        setIndicatorCount(count);
        setShapeType(shapeType);
        setBeginAndEndTimeUs(beginTimeUs, endTimeUs);
        RectF rect = getDrawArea();
        if (rect != null) {
            // Width is recomputed from the current height so the light size survives a new count.
            setDrawArea(new RectF(rect.left, rect.top, rect.left + rowWidth(rect.height()), rect.bottom));
        }
    }

    public int getIndicatorCount() {
        return mIndicatorCount;
    }

    public void setIndicatorCount(int indicatorCount) {
        mIndicatorCount = indicatorCount;
    }

    public int getShapeType() {
        return mShapeType;
    }

    public void setShapeType(int shapeType) {
        mShapeType = shapeType;
    }

    public void setBeginAndEndTimeUs(long beginTimeUs, long endTimeUs) {
        mBeginTimeUs = beginTimeUs;
        mEndTimeUs = endTimeUs;
    }

    public long getBeginTimeUs() {
        return mBeginTimeUs;
    }

    public long getEndTimeUs() {
        return mEndTimeUs;
    }
}
