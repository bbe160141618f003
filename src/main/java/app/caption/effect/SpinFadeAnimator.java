/*
 * Animates a caption glyph by glyph. Each glyph appears at full opacity and rotates from 30
 * degrees back to upright around a pivot far to its side. It then holds, and finally fades out in
 * place. Entries are staggered across the first 0.3 of progress, and each exit starts 0.7 after
 * its entry start, so the last exit ends at progress 1.
 */
package app.caption.effect;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class SpinFadeAnimator extends CaptionLayout implements CaptionDrawer {

    public SpinFadeAnimator(long beginTime, long endTime, boolean vertical) {
        super(beginTime, endTime, vertical, 0f, 0f);

    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long ts, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> bitmapsHighlight) {

        int totalWidth = 0;
        for (int index = 0; index < bitmaps.size(); index++) {
            final Bitmap bitmap = bitmaps.get(index);
            totalWidth = totalWidth + bitmap.getWidth();
        }

        final RectF count_down_rect = getDrawRect(canvas, totalWidth, bitmaps.get(0).getHeight());
        float preY = count_down_rect.top;
        final float progress = getProgress(ts / 1000);
        float preX = count_down_rect.left;

        for (int index = 0; index < bitmaps.size(); index++) {
            final Bitmap bitmap = bitmaps.get(index);
            final RectF cloneRect = new RectF(preX, preY, preX + bitmap.getWidth(), count_down_rect.bottom);

            // With 3 glyphs, step = 0.1: glyph 1 rotates in from 0.1 to 0.2, holds until 0.8, then
            // fades until 0.9.
            float step = 0.3f / (bitmaps.size());
            final float stepDanX = index * step;
            final float stepDanY = stepDanX + step;
            final float stepXinScaleX = stepDanX + (1 - bitmaps.size() * step);
            final float stepXinScaleTransX = stepXinScaleX + step;

            float alpha = 0f;
            float centerScaleXact = cloneRect.centerX();
            float centerScaleYact = cloneRect.centerY();
            float rotateEff = 0f;

            if (progress < stepDanX) {
                alpha = 0f;
            } else if (progress < stepDanY) {


                // swing in from 30 degrees around a pivot half a canvas width to the side
                centerScaleXact = cloneRect.centerX() + canvas.getWidth() / 2;
                centerScaleYact = cloneRect.centerY();
                // Glyphs after the middle index (n / 2, integer division) use a pivot on the
                // opposite side, so the two halves of the row swing in from mirrored directions.
                if (index > bitmaps.size() / 2) {
                    centerScaleXact = cloneRect.centerX() - canvas.getWidth() / 2;
                }
                // The angle falls linearly from 30 to 0 degrees over the entry window.
                rotateEff = 30 + -30 * (progress - stepDanX) / step;

                // Unlike the other effects, alpha jumps straight to 1 at entry start; only the
                // rotation is animated.
                alpha = 1f;
            } else if (progress < stepXinScaleX) {
                rotateEff = 0;
                alpha = 1f;
            } else if (progress < stepXinScaleTransX) {
                // During the exit there is no rotation; the glyph just fades from 1 to 0.
                alpha = 1 + -1 * (progress - stepXinScaleX) / step;
            } else {
                alpha = 0f;
            }

            // A glyph that has not started is skipped, while preX still advances to keep the later
            // slots fixed.
            if (progress < stepDanX) {
                preX = preX + bitmap.getWidth();

                continue;
            }
            // A separate layer per glyph confines the rotation and alpha to that glyph.
            final int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);

            float dx = centerScaleXact;
            float dy = centerScaleYact;


            Paint paint = new Paint();
            paint.setAlpha((int) (255 * alpha));

            // Outside the entry window, the angle is 0 and the pivot is the glyph's own centre, so
            // the rotation leaves the glyph unchanged.
            canvas.rotate(rotateEff, dx, dy);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), cloneRect, paint);

            canvas.restoreToCount(count);
            preX = preX + bitmap.getWidth();
        }


        return new BoundsMatrix(count_down_rect, null);
    }

}
