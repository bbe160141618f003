/*
 * Draws a caption with a pulse that travels across the words: each word grows and shrinks within
 * its own equal slice of progress p, and outside that slice it is drawn at normal size. draw lays
 * out and draws the word bitmaps through the inherited cut2MultiLines, relocateLines and
 * drawBitmapLines, and drawWord supplies the per-word scale.
 */
package app.caption.wordeffect;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class PulseWordAnimator extends CaptionLayout implements CaptionDrawer {

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeMs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> backgroundBitmaps) {
        ArrayList<CaptionLine> captionLines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, captionLines);
        RectF rectF = drawBitmapLines(canvas, captionLines, bitmaps.size(), timeMs, null);
        return new BoundsMatrix(rectF, null);
    }

    @Override
    public void drawWord(Canvas canvas, float p, int i, int size, Bitmap bitmap, RectF rectF) {
        float a = 1;
        // Word i owns the slice from i/size to (i+1)/size, both ends included.
        float t0 = i * 1.0f / size;
        float t1 = (i + 1) * 1.0f / size;
        if(!(p < t0 || p > t1)) {
            float ratio = p;
            ratio = (ratio - t0) / (t1 - t0);
            // Scale rises from 1 to 1.4 over the first half of the slice and falls back over the
            // second. For size 4, word 1: p = 0.3125 gives ratio 0.25 and scale 1.2, and p = 0.375
            // gives 1.4.
            if (ratio < 0.5f) {
                a = 1 + (0.39999998f  * ratio / 0.5f);
            } else {
                a = (ratio - 0.5f) * (-0.39999998f) / 0.5f + 1.4f;
            }
        }
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The scale pivots on the word's centre, and restoreToCount removes it before the next
        // word.
        canvas.scale(a, a, rectF.centerX(), rectF.centerY());
        // A null paint leaves the bitmap's own opacity unchanged; this effect changes only the
        // size.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, null);

        canvas.restoreToCount(count);
    }

    public PulseWordAnimator(long st, long et, boolean vertical) {
        super(st, et, vertical, 0, 0);
    }
}
