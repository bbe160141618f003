/*
 * Draws a caption bitmap that scales, fades and shifts vertically from start values to end values
 * over the first 400 ms after mBeginTimeMs, then holds the end values. The shifted rect is
 * returned as the caption's bounds.
 */
package app.animation.captions.stack;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Scale and Fade Description:
 * */

public class ScaleFade extends CaptionLayout {
    /**
     * Start and end vertical shifts, each multiplied in draw by 0.7 * 1.3 = 0.91 of the bitmap
     * height; negative values move the caption up.
     */
    public float beginOffset;
    public float endOffset;
    /**
     * Start and end opacity in 0..1; draw multiplies by 255 for the Paint alpha.
     */
    public float beginAlpha;
    public float endAlpha;
    public ScaleFade(long beginTime, long endTime, boolean isVertical, float beginOffset, float endOffset, float beginAlpha, float endAlpha,float beginScale, float endScale) {
        super(beginTime, endTime, isVertical, beginScale, endScale);
        this.beginOffset = beginOffset;
        this.endOffset = endOffset;
        this.beginAlpha = beginAlpha;
        this.endAlpha = endAlpha;
    }

    /**
     * Keeps the caption at 70% of the bitmap size throughout.
     */
    public ScaleFade(long beginTime, long endTime, boolean isVertical, float beginOffset, float endOffset, float beginAlpha, float endAlpha) {
        this(beginTime, endTime, isVertical, beginOffset, endOffset, beginAlpha, endAlpha, 0.7f, 0.7f);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, Bitmap... bitmaps) {
        Bitmap bmp = bitmaps[0];
        float srcWeight = bmp.getHeight() * 0.7f;
        // Scale comes from mBeginScale and mEndScale, which the five-argument super call receives
        // from beginScale and endScale.
        float endScale = mEndScale;
        float endAlpha = this.endAlpha;
        float endOffset = this.endOffset * srcWeight * 1.3f;
        float beginOffset = this.beginOffset * srcWeight * 1.3f;

        long time = currentTime / 1000;
        Paint mPaint = new Paint();
        long mDuration = 400;
        float beginCount = mBeginScale;
        float endCount = mEndScale;

        // Example with a 100 px tall bitmap, beginOffset 0 and endOffset -1: the offsets become 0
        // and -91 px. At t = 100 ms after mBeginTimeMs the shift is -22.75 px, and scale and alpha
        // sit a quarter of the way from their begin to end values.
        if(time < mBeginTimeMs+mDuration) {
            endScale = ((endCount - beginCount) * (float)(time-mBeginTimeMs) / ((float)mDuration)) + beginCount;
            endAlpha = ((endAlpha - this.beginAlpha) * (float)(time-mBeginTimeMs) / ((float)mDuration)) + this.beginAlpha;
            endOffset = ((endOffset - beginOffset) * (float)(time-mBeginTimeMs) / ((float)mDuration)) + beginOffset;
        }

        float width = bmp.getWidth() * endScale;
        float height = bmp.getHeight() * endScale;
        Rect src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());

        RectF rect = getDrawRect(canvas, width, height);
        rect.top += endOffset;
        rect.bottom += endOffset;

        mPaint.setAlpha((int) ((endAlpha) * 255));

        canvas.drawBitmap(bmp, src, rect, mPaint);

        return new BoundsMatrix(rect, null);
    }

}
