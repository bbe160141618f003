/*
 * Draws a caption bitmap that rises and fades. Over the first 400 ms after mBeginTimeMs it shrinks
 * from full size to 70%, its alpha drops from 1.0 to 0.6, and it moves up by 0.91 of the bitmap
 * height. After that it holds those values, and the shifted rect is returned as the caption's
 * bounds.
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
 * Rise and Fade Description:
 * Emit from bottom
 * */

public class RiseFade extends CaptionLayout {
    public RiseFade(long beginTime, long endTime, boolean isVertical) {
        super(beginTime, endTime, isVertical, 0f, 0f);
    }
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, Bitmap... bitmaps) {
        Bitmap bmp = bitmaps[0];
        int srcHeight = bmp.getHeight();
        float beginPercentage = 0.7f;
        float beginAlpaha = 0.6f;      // slide in effect
        float endOffset = -1 * beginPercentage * srcHeight * 1.3f;  // slide out effect

        long time = currentTime / 1000;
        Paint mPaint = new Paint();
        long mDuration = 400;
        float beginCount = 1.0f;
        float endCount = -0.3f;

        // Linear ramp over the 400 ms window. With t = time - mBeginTimeMs = 200, scale is 1.0 -
        // 0.3*0.5 = 0.85, alpha is 1.0 - 0.4*0.5 = 0.8, and the offset is half of -0.91h. Past the
        // window the fixed 0.7, 0.6 and -0.91h set above apply.
        if(time < mBeginTimeMs+mDuration) {
            beginPercentage = (endCount * (float)(time-mBeginTimeMs) / ((float)mDuration)) + beginCount;
            beginAlpaha = ((0.6f - beginCount) * (float)(time-mBeginTimeMs) / ((float)mDuration)) + beginCount;
            // alpha will be 0.6
            endOffset = ((endOffset - 0.0f) * (float)(time-mBeginTimeMs) / ((float)mDuration)) + 0.0f;
        }

        float width = bmp.getWidth() * beginPercentage;
        float height = bmp.getHeight() * beginPercentage;
        Rect src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());

        RectF rect = getDrawRect(canvas, width, height);
        rect.top += endOffset;
        rect.bottom += endOffset;

        mPaint.setAlpha((int) ((beginAlpaha) * 255));

        canvas.drawBitmap(bmp, src, rect, mPaint);

        return new BoundsMatrix(rect, null);
    }

}
