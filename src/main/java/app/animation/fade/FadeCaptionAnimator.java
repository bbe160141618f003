/*
 * Draws caption bitmaps with an alpha that ramps up over the first 400 ms of the line and down
 * over the last 400 ms, staying opaque in between. The list form of draw lays the bitmaps out as
 * lines through the inherited cut and relocate helpers and draws them with that alpha. The varargs
 * form does the same for a single scaled bitmap.
 */
package app.animation.fade;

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
    public FadeCaptionAnimator(long beginTime, long endTime, boolean isVertical, float beginScale, float endScale) {
        super(beginTime, endTime, isVertical,beginScale,endScale);
    }


    @Override
    public BoundsMatrix draw(Canvas canvas, long presentationTimeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> strokeBitmaps) {
        // Null is returned only when both lists are null.
        if (bitmaps == null && strokeBitmaps == null) {
            return null;
        }

        Paint paint = new Paint();
        long presentationTimeMS = presentationTimeUs / 1000;
        int alpha = 255;
        // Example for a line from 1000 to 5000: at 1100 the alpha is 100 × 255 / 400, about 63,
        // and at 4900 it is the same on the way out. For lines shorter than 800 ms, the fade-in
        // branch is checked first and wins.
        if (presentationTimeMS < (mBeginTimeMs + 400)) {
            alpha = (int) ((presentationTimeMS - mBeginTimeMs) * 255 / 400);
        } else if (presentationTimeMS > (mEndTimeMs - 400)) {
            alpha = (int) ((mEndTimeMs - presentationTimeMS) * 255 / 400);
        }
        paint.setAlpha(alpha);

        ArrayList<CaptionLine> forelines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas,forelines);
        RectF fillRect = drawBitmapLines(canvas, forelines, paint);

        // Only the foreground bitmaps are drawn here; strokeBitmaps is accepted but never read.
        return new BoundsMatrix(fillRect,null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long presentationTimeUs, Bitmap... bitmaps) {
        // Only the first bitmap is drawn. The scale interpolates from begin scale to end scale by
        // progress.
        Bitmap bitmap = bitmaps[0];

        long presentationTimeMS = presentationTimeUs / 1000;
        float progress = getProgress(presentationTimeMS);
        float scale = mBeginScale + (mEndScale - mBeginScale) * progress;
        float bitmapWidth = bitmap.getWidth() * scale;
        float bitmapHeight = bitmap.getHeight() * scale;
        Paint paint = new Paint();
        int alpha = 255;
        if (presentationTimeMS < (mBeginTimeMs + 400)) {     // 渐显
            alpha = (int) ((presentationTimeMS - mBeginTimeMs) * 255 / 400);
        } else if (presentationTimeMS > (mEndTimeMs - 400)) {    // 渐隐
            alpha = (int) ((mEndTimeMs - presentationTimeMS) * 255 / 400);
        }
        paint.setAlpha(alpha);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = getDrawRect(canvas, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return new BoundsMatrix(dst,null);
    }
}
