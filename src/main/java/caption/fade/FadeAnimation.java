/*
 * Draws a caption that fades in while sliding left into place over the first 400 ms of its span,
 * then fades out while sliding further left over the last 400 ms. Times arrive in microseconds and
 * are checked against the millisecond begin and end times held by CaptionLayout. The list overload
 * lays the bitmaps out as lines and shifts each line. The single-bitmap overload shifts one scaled
 * rectangle. Both return the drawn bounds in a BoundsMatrix with a null matrix.
 */
package caption.fade;

import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import app.anim.BoundsMatrix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class FadeAnimation extends CaptionLayout implements CaptionDrawer {
    public FadeAnimation(long beginTimeMs, long endTimeMs, boolean isVertical, float beginScale, float endScale) {
        super(beginTimeMs, endTimeMs, isVertical, beginScale, endScale);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> masks) {
        // Null is returned, with nothing drawn, only when both lists are null.
        if (null == bitmaps && null == masks) {
            return null;
        }

        // timeUs is divided by 1000 to compare with the millisecond begin and end times.
        long t = timeUs / 1000L;
        Paint paint = new Paint();
        int alpha = 255;
        int dX = 0;
        long halfT = 400L;
        // fade and slide in during the first halfT ms, fade and slide out during the last halfT ms
        if (t < mBeginTimeMs + halfT) {
            // The math is integer: 100 ms in gives alpha 100*255/400 = 63 and dX = -25 + 100 = 75
            // px, so the caption starts 100 px right and transparent.
            alpha = (int) ((t - mBeginTimeMs) * 255L / halfT);
            dX = (int) ((t - mBeginTimeMs) * -100 * 1.0f / halfT) + 100;
        } else if (t > mEndTimeMs - halfT) {
            // This mirrors the entry. 100 ms before the end gives alpha 63 and dX = (int)(300 *
            // -100 / 400) = -75, so the caption slides from 0 to -100 px.
            alpha = (int) ((mEndTimeMs - t) * 255L / halfT);
            dX = (int) ((t - (mEndTimeMs - halfT)) * -100 * 1.0f / halfT) + 0;
        }

        paint.setAlpha(alpha);

        ArrayList<CaptionLine> lines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, lines);
        // Both edges move by dX, so each line keeps its width and only moves sideways.
        for (CaptionLayout.CaptionLine line : lines) {
            line.bounds.left += dX;
            line.bounds.right += dX;
        }

        RectF rect = drawBitmapLines(canvas, lines, paint);
        return new BoundsMatrix(rect, null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, Bitmap... images) {
        // images must hold at least one bitmap or this throws, and only the first is drawn.
        Bitmap src = images[0];

        long t = timeUs / 1000L;
        // Scale blends mBeginScale toward mEndScale by getProgress(t). FadeCaptionProvider passes
        // 1 and 1, so its captions keep the bitmap's own size.
        float curScale = mBeginScale + (mEndScale - mBeginScale) * getProgress(t);
        float w = src.getWidth() * curScale;
        float h = src.getHeight() * curScale;
        Paint paint = new Paint();
        int alpha = 255;
        int dX = 0;
        long halfT = 400L;
        if (t < mBeginTimeMs + halfT) {
            alpha = (int) ((t - mBeginTimeMs) * 255L / halfT);
            dX = (int) ((t - mBeginTimeMs) * -100 * 1.0f / halfT) + 100;
        } else if (t > mEndTimeMs - halfT) {
            alpha = (int) ((mEndTimeMs - t) * 255L / halfT);
            dX = (int) ((t - (mEndTimeMs - halfT)) * -100 * 1.0f / halfT) + 0;
        }

        paint.setAlpha(alpha);
        Rect copy = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF dest = getDrawRect(canvas, w, h);
        dest.left += dX;
        dest.right += dX;
        canvas.drawBitmap(src, copy, dest, paint);
        return new BoundsMatrix(dest, null);
    }
}
