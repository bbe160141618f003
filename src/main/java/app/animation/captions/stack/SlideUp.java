/*
 * Draws a caption bitmap at a fixed 70% size and 0.6 alpha that slides up into place. Over the
 * first 400 ms after mBeginTimeMs its downward shift eases linearly from 2.3 to 1.3 times 70% of
 * the bitmap height, then stays there.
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
 * Slide Up Description:
 * Emit from bottom
 * */

public class SlideUp extends CaptionLayout {
    public SlideUp(long beginTime, long endTime, boolean isVertical) {
        super(beginTime, endTime, isVertical, 0f, 0f);
    }
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, Bitmap... bitmaps) {
        Bitmap bmp = bitmaps[0];
        int srcHeight = bmp.getHeight();
        float beginPercentage = 0.7f;
        float beginAlpaha = 0.6f;       // slide in effect
        float endOffset = beginPercentage * srcHeight * 1.3f;

        long time = currentTime / 1000;
        Paint mPaint = new Paint();
        long mDuration = 400;
        // For a 100 px tall bitmap the shift starts at 161 px, is 126 px at t = 200 ms, and rests
        // at 91 px.
        if(time < mBeginTimeMs+mDuration) {
            float offsetBegin = beginPercentage * srcHeight * 2.3f;
            endOffset = ((endOffset - offsetBegin) * (float)(time-mBeginTimeMs) / ((float)mDuration)) + offsetBegin;
        }

        float width = bmp.getWidth() * beginPercentage;
        float height = bmp.getHeight() * beginPercentage;
        Rect src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());

        RectF rect = getDrawRect(canvas, width, height);
        rect.top += endOffset;
        rect.bottom += endOffset;

        // 0.6 * 255 gives alpha 153.
        mPaint.setAlpha((int) ((255)*beginAlpaha));

        canvas.drawBitmap(bmp, src, rect, mPaint);

        return new BoundsMatrix(rect, null);
    }

}
