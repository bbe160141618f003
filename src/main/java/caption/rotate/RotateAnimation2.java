/*
 * Draws a caption that spins and fades in over the first 400 ms of its span, then keeps spinning
 * and fades out over the last 400 ms. Each draw rotates the canvas about the caption's centre.
 * Times arrive in microseconds and are divided down to compare with the millisecond begin and end
 * times. The list overload pivots about the centre of all laid-out lines. The single-bitmap
 * overload also grows the bitmap from 0 to full size on entry and shrinks it on exit. Both return
 * bounds with a null matrix.
 */
package caption.rotate;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class RotateAnimation2 extends CaptionLayout implements CaptionDrawer {
    public RotateAnimation2(long beginTimeMs, long endTimeMs, boolean isVertical, float beginScale, float endScale) {
        super(beginTimeMs, endTimeMs, isVertical, beginScale, endScale);
    }
    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> masks) {
        if (null == bitmaps && null == masks) {
            return null;
        }

        long t = timeUs / 1000L;
        Paint paint = new Paint();
        int alpha = 255;
        float angle = 0;
        // angle here is a Z rotation in degrees. At 200 ms in, alpha 127 and angle -90+180 = 90,
        // reaching 0 at 400 ms.
        long halfT = 400;
        // fade and rotate in during the first halfT ms, fade and rotate out during the last halfT ms
        if (t < mBeginTimeMs + halfT) {
            alpha = (int) ((t - mBeginTimeMs) * 255L / halfT);
            // The cast to int keeps the angle in whole degrees.
            angle = (int) ((t - mBeginTimeMs) * -180 * 1.0f / halfT) + 180;
        } else if (t > mEndTimeMs - halfT) {
            alpha = (int) ((mEndTimeMs - t) * 255L / halfT);
            // On exit the turn goes from 0 toward 180 degrees. 100 ms into the last 400 ms, angle
            // is (int)(100*180/400) = 45 and alpha is 300*255/400 = 191.
            angle = (int) ((t - (mEndTimeMs - halfT)) * 180 * 1.0f / halfT) + 0;
        }

        paint.setAlpha(alpha);

        ArrayList<CaptionLine> lines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, lines);

        // The pivot is the centre of all lines together, so multi-line text turns as one block.
        RectF total = getTotalRange(lines);
        float pivotX = total.centerX();
        float pivotY = total.centerY();
        canvas.save();
        Matrix matrix = new Matrix();
        // Only rotateZ is applied to the Camera, which yields a flat 2D rotation; the camera's
        // save and restore bracket that change.
        Camera camera = new Camera();
        camera.save();
        camera.rotateZ(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // preTranslate moves the pivot to the origin before rotating and postTranslate moves it
        // back, so the turn is about the pivot instead of the canvas origin.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
        // setMatrix replaces the canvas matrix, so the save before and the restore after keep this
        // rotation out of later drawing.
        canvas.setMatrix(matrix);

        RectF rect = drawBitmapLines(canvas, lines, paint);

        canvas.restore();

        return new BoundsMatrix(rect, null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, Bitmap... images) {
        Bitmap src = images[0];

        long t = timeUs / 1000L;
        Paint paint = new Paint();
        int alpha = 255;
        float angle = 0;
        float scale = 1;
        long halfT = 400;
        if (t < mBeginTimeMs + halfT) {
            alpha = (int) ((t - mBeginTimeMs) * 255L / halfT);
            angle = (int) ((t - mBeginTimeMs) * -180 * 1.0f / halfT) + 180;
            // Scale rises from 0 to 1 on entry and falls from 1 to 0 on exit. For example, 100 ms
            // into either window gives 0.25 on entry and 0.75 on exit.
            scale = 0 + (t - mBeginTimeMs) * 1f / halfT;
        } else if (t > mEndTimeMs - halfT) {
            alpha = (int) ((mEndTimeMs - t) * 255L / halfT);
            scale = 1 + (t - (mEndTimeMs - halfT)) * -1f / halfT;
            angle = (int) ((t - (mEndTimeMs - halfT)) * 180 * 1.0f / halfT) + 0;
        }

        float w = src.getWidth() * scale;
        float h = src.getHeight() * scale;
        paint.setAlpha(alpha);
        Rect copy = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF dest = getDrawRect(canvas, w, h);
        // The pivot is the centre of the scaled rectangle, so the bitmap grows and spins in place.
        float pivotX = dest.centerX();
        float pivotY = dest.centerY();
        canvas.save();
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateZ(angle);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
        canvas.setMatrix(matrix);

        canvas.drawBitmap(src, copy, dest, paint);
        canvas.restore();

        return new BoundsMatrix(dest, null);
    }
}
