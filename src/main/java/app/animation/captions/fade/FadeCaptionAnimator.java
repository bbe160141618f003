/*
 * Draws a caption with a 400 ms fade-in that slides in from the left and a 400 ms fade-out that
 * slides off to the right. Between those two windows it draws fully opaque with no offset. Both
 * draw overloads use the same alpha and offset schedule. The list overload splits the text into
 * lines and shifts each one. The varargs overload draws only the first bitmap, scaled by progress.
 */
package app.animation.captions.fade;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class FadeCaptionAnimator extends CaptionLayout implements CaptionDrawer {

    public FadeCaptionAnimator(long beginTimeMs, long endTimeMs, boolean isVertical, float mBeginScale, float mEndScale) {
        super(beginTimeMs, endTimeMs, isVertical, mBeginScale, mEndScale);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> bitmapsOverLay) {
        // Null is returned only when both lists are null.
        if (bitmaps == null && bitmapsOverLay == null) {
            return null;
        }
        long timeMs = timeUs / 1000L;
        Paint paint = new Paint();
        int alpha = 255;
        int offset = 0;

        // fade in
        if (timeMs < mBeginTimeMs + 400) {
            // t is the time since the line began; at t = 200 the alpha is 255*200/400 = 127 and
            // the offset is 50 - 100 = -50, so the text starts 100 units left and reaches 0 at 400
            // ms.
            long t = timeMs - mBeginTimeMs;
            // If the line is shorter than 800 ms, this fade-in branch wins because it is tested
            // first.
            alpha = (int)(255 * t / 400);
            offset = (int)(100 * t/ 400) - 100;
        }
        // fade out
        else if (timeMs > mEndTimeMs - 400) {
            // t counts down to the end; 100 ms before the end the alpha is 255*100/400 = 63, and
            // the offset is 100*300/400 = 75 to the right.
            long t = mEndTimeMs - timeMs;
            alpha = (int)(255 * t / 400);
            offset = (int)(100 * (timeMs - (mEndTimeMs - 400)) / 400);
        }

        paint.setAlpha(alpha);

        // The lines are laid out and placed first, so the horizontal offset is applied on top of
        // their final positions.
        ArrayList<CaptionLine> lines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, lines);

        for (CaptionLine line : lines) {
            line.bounds.left += offset;
            line.bounds.right += offset;
        }
        // The returned bounds include the fade offset, because the line bounds were shifted before
        // drawing.
        RectF bounds = drawBitmapLines(canvas, lines, paint);

        return new BoundsMatrix(bounds, null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        long timeMs = timeUs / 1000L;
        float progress = getProgress(timeMs);
        // The scale is interpolated by progress; FadeCaptionAnimation passes 1 for both ends, so
        // it stays 1.
        float scale = mBeginScale + (mEndScale - mBeginScale) * progress;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;

        Paint paint = new Paint();
        int alpha = 255;
        int offset = 0;

        // fade in
        if (timeMs < mBeginTimeMs + 400) {
            long t = timeMs - mBeginTimeMs;
            alpha = (int)(255 * t / 400);
            offset = (int)(100 * t/ 400) - 100;
        }
        // fade out
        else if (timeMs > mEndTimeMs - 400) {
            long t = mEndTimeMs - timeMs;
            alpha = (int)(255 * t / 400);
            offset = (int)(100 * (timeMs - (mEndTimeMs - 400)) / 400);
        }

        paint.setAlpha(alpha);

        Rect srcRect = new Rect(0,0,bitmap.getWidth(), bitmap.getHeight());
        RectF dstRect = getDrawRect(canvas,w,h);
        // The offset moves the whole destination rect horizontally without changing its width.
        dstRect.left += offset;
        dstRect.right += offset;
        canvas.drawBitmap(bitmap,srcRect,dstRect,paint);
        return new BoundsMatrix(dstRect, null);
    }
}
