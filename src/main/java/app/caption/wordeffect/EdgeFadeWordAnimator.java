/*
 * Draws a caption whose words fade and grow in one after another and then fade out near the end.
 * draw splits the word bitmaps with cut2MultiLines, places them with relocateLines, and hands them
 * to drawBitmapLines with the word count, returning the bounds it reports. drawWord, the
 * CaptionDrawer hook, turns progress p, which is compared against fractions of 0 to 1, and word
 * index i into a scale and alpha for one bitmap.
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

public class EdgeFadeWordAnimator extends CaptionLayout implements CaptionDrawer {

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeMs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> backgroundBitmaps) {
        ArrayList<CaptionLine> captionLines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, captionLines);
        RectF rectF = drawBitmapLines(canvas, captionLines, bitmaps.size(), timeMs, null);
        return new BoundsMatrix(rectF, null);
    }

    @Override
    public void drawWord(Canvas canvas, float p, int i, int size, Bitmap bitmap, RectF rectF_in) {
        float a = 1;
        float alpha = 1;
        float wd = 1.0f / size;
        // the scale pivot is the word's bottom-right corner
        float centerX = rectF_in.right;
        float centerY = rectF_in.bottom;
        RectF rectF = rectF_in;
        // Starts are staggered by a third of a slot. With size 3, wd is about 0.333, so word 2
        // starts at 0.222, reaches full size at 0.556, holds until 0.667 and fades out by 1. The
        // branches are tested in order, so the fade-in wins wherever its window runs past 1 - wd.
        float t = i * wd / 3;
        if (p < t) {
            a = 0;
            alpha = 0;
        } else if (p < t + wd) {
            alpha =  0 + (p - t) * 1 / wd;
            a = alpha;
        } else if (p < 1 - wd) {
            alpha = 1;
            a = 1;
        } else if (p < 1) {
            alpha = 1 + (p - (1 - wd)) * (-1) / wd;
            // During the fade-out only alpha falls; the scale stays at 1.
            a = 1;
        } else {
            alpha = 0;
            a = 0;
        }
        // Before its start a word is not drawn at all; from p = 1 on it is still drawn, but at
        // scale 0 and alpha 0.
        if(p < t) {

        } else {
            // The offscreen layer keeps this word's scale to itself, and restoreToCount below
            // removes it before the next word.
            int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.scale(a, a, centerX, centerY);
            final Paint mTextPaint = new Paint();
            int alphaI = (int)(alpha * 255);
            mTextPaint.setAlpha(alphaI);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, mTextPaint);

            canvas.restoreToCount(count);
        }
    }

    public EdgeFadeWordAnimator(long st, long et, boolean vertical) {
        super(st, et, vertical, 0, 0);
    }
}
