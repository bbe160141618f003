/*
 * Animates a caption one glyph bitmap at a time. Each glyph drops in from its own start point with
 * a bounce, shrinking from double size while fading in. It then holds, and finally fades out while
 * growing. Glyph timings are staggered across the first half of the progress range, so the exits
 * finish at progress 1.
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

public class DropBounceAnimator extends CaptionLayout implements CaptionDrawer {

    public DropBounceAnimator(long beginTime, long endTime, boolean vertical) {
        super(beginTime, endTime, vertical, 0f, 0f);

    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long ts, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> bitmapsHighlight) {

        int totalWidth = 0;
        for (int index = 0; index < bitmaps.size(); index++) {
            final Bitmap bitmap = bitmaps.get(index);
            totalWidth = totalWidth + bitmap.getWidth();
        }

        final RectF rect = getDrawRect(canvas, totalWidth, bitmaps.get(0).getHeight());
        float preY = rect.top;
        // ts is divided by 1000 with integer division before conversion to progress, so
        // sub-thousand remainders are dropped.
        final float progress = getProgress(ts / 1000);
        float preX = rect.left;
        for (int index = 0; index < bitmaps.size(); index++) {
            final Bitmap bitmap = bitmaps.get(index);
            final RectF cloneRect = new RectF(preX, preY, preX + bitmap.getWidth(), rect.bottom);

            // The n glyphs share half the progress range. With 4 glyphs, step = 0.125: glyph 1
            // enters from 0.125 to 0.25, holds until 0.625 (start + 0.5), then fades until 0.75.
            // The last glyph's exit always ends at 1.
            float step = 0.5f / (bitmaps.size());
            final float stepDanX = index * step;
            final float stepDanY = stepDanX + step;
            final float stepXinScaleX = stepDanX + (1 - bitmaps.size() * step);
            final float stepXinScaleTransX = stepXinScaleX + step;

            float transX = 0f;
            float alpha = 1f;
            float transY = 0f;
            float sx = 1f;
            float centerScaleXact = rect.centerX();
            float centerScaleYact = rect.bottom;
            if (progress < stepDanX) {
                alpha = 0f;
                sx = 1;
            } else if (progress < stepDanY) {
                // Start heights alternate upward by index: glyph 0 starts one bitmap height below
                // the row centre, and each later glyph starts two heights higher than the previous
                // one.
                final float yB = rect.centerY() + bitmap.getHeight() * 1 - bitmap.getHeight() * 2 * index;
                // Start positions spread over three times the caption width; a single glyph
                // needs no spacing.
                final float xB = bitmaps.size() > 1 ? totalWidth * 3f / (bitmaps.size() - 1) : 0f;
                // Start points lie on a row three times the caption width and centred on it: from
                // left - W to left + 2W, where W is the total width.
                final float xT = rect.left - (totalWidth * 3 - totalWidth) / 2 + xB * index;


                if (yB > cloneRect.centerY()) {
                    // The entry splits into two halves. In the first half, the vertical offset d
                    // runs from d to -d/3, overshooting the target by a third, and the horizontal
                    // offset runs from its full value to half. In the second half, both offsets
                    // settle to 0. This produces the bounce.
                    if (progress < stepDanX + (stepDanY - stepDanX) / 2) {
                        transY = yB - cloneRect.centerY() + (-(yB - cloneRect.centerY()) / 3 - (yB - cloneRect.centerY())) * (progress - stepDanX) / ((stepDanY - stepDanX) / 2);
                        transX = xT - cloneRect.centerX() + ((xT - cloneRect.centerX()) / 2 - (xT - cloneRect.centerX())) * (progress - stepDanX) / ((stepDanY - stepDanX) / 2);
                    } else {
                        transY = -(yB - cloneRect.centerY()) / 3 + (0 + (yB - cloneRect.centerY()) / 3) * (progress - stepDanX - (stepDanY - stepDanX) / 2) / ((stepDanY - stepDanX) / 2);
                        transX = (xT - cloneRect.centerX()) / 2 + (0 - (xT - cloneRect.centerX()) / 2) * (progress - stepDanX - (stepDanY - stepDanX) / 2) / ((stepDanY - stepDanX) / 2);
                    }
                } else {
                    if (progress < stepDanX + (stepDanY - stepDanX) / 2) {
                        transY = yB - cloneRect.centerY() + (-(yB - cloneRect.centerY()) / 3 - (yB - cloneRect.centerY())) * (progress - stepDanX) / ((stepDanY - stepDanX) / 2);
                        transX = xT - cloneRect.centerX() + ((xT - cloneRect.centerX()) / 2 - (xT - cloneRect.centerX())) * (progress - stepDanX) / ((stepDanY - stepDanX) / 2);
                    } else {
                        transY = -(yB - cloneRect.centerY()) / 3 + (0 + (yB - cloneRect.centerY()) / 3) * (progress - stepDanX - (stepDanY - stepDanX) / 2) / ((stepDanY - stepDanX) / 2);
                        transX = (xT - cloneRect.centerX()) / 2 + (0 - (xT - cloneRect.centerX()) / 2) * (progress - stepDanX - (stepDanY - stepDanX) / 2) / ((stepDanY - stepDanX) / 2);
                    }
                }

                final float scaleYBegin = 2;
                // The scale goes from 2 at entry start down to 1 at entry end, while alpha rises
                // from 0 to 1.
                sx = scaleYBegin + (1 - scaleYBegin) * (progress - stepDanX) / step;
                final float transBegin = 1;
                alpha = 0f + (progress - stepDanX) * transBegin / step;
            } else if (progress < stepXinScaleX) {
                alpha = 1f;
                transX = 0f;
                transY = 0f;
                sx = 1f;
            } else if (progress < stepXinScaleTransX) {

                // In the exit window, alpha falls from 1 to 0 while the scale grows from 1 to 2.
                alpha = 1 + (-1f) * (progress - stepXinScaleX) / step;
                sx = 1 + 1 * (progress - stepXinScaleX) / step;
            } else {
                alpha = 0f;
                transX = 0f;
                transY = 0f;
                sx = 1f;
            }

            // Glyphs that have not started are skipped, but preX still advances so that later
            // glyphs keep their slots.
            if (progress < stepDanX) {
                preX = preX + bitmap.getWidth();

                continue;
            }
            // Each glyph gets its own layer, so its translate, scale and alpha are undone at
            // restoreToCount and do not affect the next glyph.
            final int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);

            float dx = centerScaleXact;
            float dy = centerScaleYact;

            Paint paint = new Paint();
            paint.setAlpha((int) (255 * alpha));
            canvas.translate(transX, transY);
            // The pivot is the bottom centre of the whole caption row, so scaling also pushes
            // glyphs away from that point.
            canvas.scale(sx, sx, dx, dy);

            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), cloneRect, paint);

            canvas.restoreToCount(count);
            preX = preX + bitmap.getWidth();
        }


        return new BoundsMatrix(rect, null);
    }

}
