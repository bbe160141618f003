/*
 * Draws a caption whose words fade in in reverse order, each shrinking from 1.4x to normal size
 * about its centre. They then fade out in forward order while growing back to 1.4x. draw groups,
 * places and draws the word bitmaps through the inherited cut2MultiLines, relocateLines and
 * drawBitmapLines, and drawWord derives each word's scale and alpha from progress p.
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

public class FadeScaleWordAnimator extends CaptionLayout implements CaptionDrawer {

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
        float alpha = 1;
        float m_duration = 0.2f;
        float duration = m_duration / size;
        float word_duration = 0.6f / size;
        // t0 counts from the end, so the last word enters first. t2 counts from the start, so the
        // first word leaves first, and the last word's fade-out always ends exactly at p = 1.
        float t0 = (size - 1 - i) * duration;
        float t1 = t0 + word_duration;
        // With size 2, duration is 0.1 and word_duration is 0.3. Word 0 fades in over 0.1 to 0.4
        // and out over 0.6 to 0.9; word 1 fades in over 0 to 0.3 and out over 0.7 to 1.0.
        float t2 = 1 - ((size - 1) * duration + word_duration) + i * duration;
        if (p < t0) {
            a = 0;
            alpha = 0;
        } else if (p < t1) {
            alpha =  0 + (p - t0) * 1 / word_duration;
            // a falls from 1.4 to 1 as the fade-in completes, so the word settles at normal size.
            a = 1.4f + (-0.39999998f) * (p - t0) / word_duration;
        } else if (p < t2) {
            alpha = 1;
            a = 1;
        } else if (p < t2 + word_duration) {
            alpha = 1 + (p - t2) * (-1) / word_duration;
            a = 1 + 0.39999998f * (p - t2) / word_duration;
        } else {
            alpha = 0;
            a = 0;
        }
        // Words that have not started are skipped; once a word's fade-out ends, it is drawn at
        // scale 0 and alpha 0.
        if(p < t0) {

        } else {
            int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.scale(a, a, rectF.centerX(), rectF.centerY());
            final Paint mTextPaint = new Paint();
            int alphaI = (int)(alpha * 255);
            mTextPaint.setAlpha(alphaI);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, mTextPaint);

            canvas.restoreToCount(count);
        }
    }

    public FadeScaleWordAnimator(long st, long et, boolean vertical) {
        super(st, et, vertical, 0, 0);
    }
}
