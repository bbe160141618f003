/*
 * Draws the first bitmap sliding up into place during the first 400 ms. Over that time it grows
 * from 0.7 to full scale and its opacity rises from 0.6 to 1. After that it is drawn at rest, at
 * full size and full opacity. The scales passed to the superclass are 0, but draw does not read
 * them.
 */
package app.animation.captions.stack;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class SlideUpCaptionAnimator extends CaptionLayout {

    public SlideUpCaptionAnimator(long beginTimeMs, long endTimeMs, boolean isVertical) {
        super(beginTimeMs, endTimeMs, isVertical,0,0);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, Bitmap... bitmaps) {
        Bitmap bitmap1 = bitmaps[0];

        // The slide distance is derived from the unscaled bitmap height, and the slide starts at
        // 1.3 times that distance below.
        float offsetUp = bitmap1.getHeight() * 0.7f;

        long timeMs = timeUs / 1000L;

        Paint paint = new Paint();

        float curOffset = 0;
        float scale = 1f;
        float alpha = 1f;

        if (timeMs < mBeginTimeMs + 400) {

            long t = timeMs - mBeginTimeMs;
            // For example, with height 100, offsetUp is 70, so the start offset is 91; at t = 200
            // the offset is 45.5, the scale 0.85 and the alpha 0.8.
            curOffset = offsetUp * (1 + 0.3f) + (0 - offsetUp * (1 + 0.3f)) * t / 400;
            scale = 0.7f + 0.3f * t / 400;
            alpha = 0.6f + (1f - 0.6f) * t / 400;
        }

        float w = bitmap1.getWidth() * scale;
        float h = bitmap1.getHeight() * scale;
        Rect srcRect = new Rect(0,0,bitmap1.getWidth(), bitmap1.getHeight());
        RectF dstRect = getDrawRect(canvas,w,h);
        dstRect.top += curOffset;
        dstRect.bottom += curOffset;
        // The alpha fraction is converted to the 0 to 255 range that Paint expects.
        paint.setAlpha((int)(alpha * 255));
        canvas.drawBitmap(bitmap1,srcRect,dstRect,paint);
        return new BoundsMatrix(dstRect, null);
    }
}
