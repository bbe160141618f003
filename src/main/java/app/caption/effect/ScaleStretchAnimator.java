/*
 * Animates a caption glyph by glyph. Each glyph flies down from above the canvas, from a
 * spread-out start row, while shrinking from triple size and fading in. It then holds, and finally
 * fades out while growing back to triple size. Glyph entries are staggered across the first half
 * of the progress range, and each exit starts 0.5 after its entry, so the last exit ends at
 * progress 1.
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

public class ScaleStretchAnimator extends CaptionLayout implements CaptionDrawer {

    public ScaleStretchAnimator(long beginTime, long endTime, boolean vertical) {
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

            // The timing matches the drop-bounce effect: with n glyphs, glyph i enters over
            // [i·0.5/n, (i+1)·0.5/n] and starts its exit 0.5 after its entry start.
            float step = 0.5f / (bitmaps.size());
            final float stepDanX = index * step;
            final float stepDanY = stepDanX + step;
            final float stepXinScaleX = stepDanX + (1 - bitmaps.size() * step);
            final float stepXinScaleTransX = stepXinScaleX + step;

            float transX = 0f;
            float alpha = 1f;
            float transY = 0f;
            float sx = 1f;
            float centerScaleXact = count_down_rect.centerX();
            float centerScaleYact = count_down_rect.centerY();
            if (progress < stepDanX) {
                alpha = 0f;
                sx = 1;
            } else if (progress < stepDanY) {
                // Slot spacing on the widened start row; a single glyph has no spacing.
                final float xB = bitmaps.size() > 1 ? count_down_rect.width() * 3 / (bitmaps.size() - 1) : 0f;
                // xT is an offset, not a position. Glyph 0 starts W to the left of its slot, and
                // each later glyph starts xB further right. For n = 2 and W = 100, xB = 300, so
                // glyph 0 starts at -100 and glyph 1 at +200.
                final float xT = (count_down_rect.width() * 3 - count_down_rect.width()) * -0.5f + xB * index;
                // Every glyph starts two thirds of the canvas height above its slot and moves down
                // linearly to its slot.
                float yT = -2 * canvas.getHeight() / 3.0f;

                final float scaleYBegin = 1 + 2;
                // The scale goes linearly from 3 to 1 across the entry window.
                sx = scaleYBegin + (1 - scaleYBegin) * (progress - stepDanX) / step;

                final float transBegin = 1;
                alpha = 0f + (progress - stepDanX) * transBegin / step;
                transX = xT + (0 - xT) * (progress - stepDanX) / step;
                transY = yT + (0 - yT) * (progress - stepDanX) / step;
            } else if (progress < stepXinScaleX) {
                // transY is not reset here, but it starts at 0 on every loop pass, so holding
                // glyphs sit in their slots.
                alpha = 1f;
                transX = 0f;
                sx = 1f;
            } else if (progress < stepXinScaleTransX) {

                alpha = 1 + (-1f) * (progress - stepXinScaleX) / step;
                // On exit, the scale grows from 1 to 3 as alpha drops to 0.
                sx = 1 + (1 + 1) * (progress - stepXinScaleX) / step;
            } else {
                alpha = 0f;
                transX = 0f;
                sx = 1f;
            }

            // Skipped glyphs still advance preX, which keeps the slots of later glyphs fixed.
            if (progress < stepDanX) {
                preX = preX + bitmap.getWidth();

                continue;
            }
            final int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);

            float dx = centerScaleXact;
            float dy = centerScaleYact;

            Paint paint = new Paint();
            paint.setAlpha((int) (255 * alpha));
            canvas.translate(transX, transY);
            // The translation is applied first, then the scale about the caption's centre. Large
            // scales therefore spread glyphs outward from the middle of the row.
            canvas.scale(sx, sx, dx, dy);

            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), cloneRect, paint);

            canvas.restoreToCount(count);
            preX = preX + bitmap.getWidth();
        }


        return new BoundsMatrix(count_down_rect, null);
    }

}
