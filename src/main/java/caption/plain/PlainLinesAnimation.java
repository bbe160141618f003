/*
 * Draws captions without animation, so the frame is the same at every time, with no paint, scale
 * or offset. The list overload lays out and draws the bitmaps as lines through the inherited
 * helpers. The single-bitmap overload draws the first image at its own size in the rectangle that
 * getDrawRect picks. Both return the drawn bounds with a null matrix.
 */
package caption.plain;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class PlainLinesAnimation extends CaptionLayout implements CaptionDrawer {
    public PlainLinesAnimation(long beginTimeMs, long endTimeMs, boolean isVertical, float beginScale, float endScale) {
        super(beginTimeMs, endTimeMs, isVertical, beginScale, endScale);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long progress, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> masks) {
        if (null == bitmaps && null == masks) {
            return null;
        }
        ArrayList<CaptionLine> lines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, lines);
        // A null paint draws the bitmaps at full opacity.
        RectF rect = drawBitmapLines(canvas, lines, null);
        return new BoundsMatrix(rect, null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long progress, Bitmap... images) {
        // At least one image is required, and any after the first are not drawn.
        Bitmap src = images[0];

        float w = 1F * src.getWidth();
        float h = 1F * src.getHeight();
        Rect copy = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF dest = getDrawRect(canvas, w, h);
        canvas.drawBitmap(src, copy, dest, null);

        return new BoundsMatrix(dest, null);
    }
}
