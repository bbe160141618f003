/*
 * Animates a caption glyph by glyph. Each glyph drops in from above and from the side, shrinking
 * toward its slot while fading in, then holds. Finally it slides sideways, grows slightly and
 * fades out. Starts are staggered by 0.5/n of progress. Each phase has a fixed length: 0.2 to
 * enter, a hold until 0.5 after the start, and 0.2 to leave.
 */
package app.caption.effect;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;
import app.anim.font.FontLoader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class SlideInScaleAnimator extends CaptionLayout implements CaptionDrawer {

    public SlideInScaleAnimator(long beginTime, long endTime, boolean vertical) {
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
        final float step = 0.5f / bitmaps.size();
        for (int index = 0; index < bitmaps.size(); index++) {
            final Bitmap bitmap = bitmaps.get(index);
            final RectF cloneRect = new RectF(preX, preY, preX + bitmap.getWidth(), count_down_rect.bottom);

            float transX = 0f;
            float transY = 0f;
            float alpha = 1f;
            final float stepDanX = index * step;
            // With 4 glyphs, glyph 3 starts at 0.375, is in place at 0.575, and fades from 0.875
            // to 1.075.
            final float stepDanY = stepDanX + 0.2f;
            final float stepXinScaleX = stepDanX + 0.5f;
            final float stepXinScaleTransX = stepXinScaleX + 0.2f;
            float sx = 1f;
            float sy = 1f;


            if (progress < stepDanX) {
                alpha = 0f;
                transX = 0f;
                transY = 0f;
                sx = 0f;
                sy = 0;
            } else if (progress < stepDanY) {
                float bei = 0.1f;
                float merge = 1f;
                float offsetX = 0f;
                float offsetY = 0f;

                // n / 2 is integer division, so exactly one middle glyph gets no sideways offset.
                // Earlier glyphs start one width to the left, and later ones one width to the
                // right.
                if (index < bitmaps.size() / 2) {
                    offsetX = -bitmap.getWidth();
                } else if (index > bitmaps.size() / 2) {
                    offsetX = bitmap.getWidth();
                }
                transX = offsetX + (0 - offsetX) * (progress - stepDanX) / 0.2f;
                // The start height grows by index toward the middle and shrinks again after it.
                // For n = 5, glyphs 0, 2 and 4 start h, 3h and 2h above their slots.
                offsetY = -bitmap.getHeight() * (index + 1);
                if (index > bitmaps.size() / 2) {
                    offsetY = -bitmap.getHeight() * ((bitmaps.size() + 1 - index));
                }
                transY = offsetY + (0 - offsetY) * (progress - stepDanX) / 0.2f;


                // The start scale follows the same pattern. For n = 5, glyphs 0, 2 and 4 begin at
                // 1.1, 3.3 and 1.1, and all reach 1 at the end of their entry.
                float mergeBegin = (index + 1) * (1 + bei);
                if (index > bitmaps.size() / 2) {
                    mergeBegin = (bitmaps.size() - index) * (1 + bei);
                }
                alpha = 0f + (progress - stepDanX) * 1f / 0.2f;
                sx = mergeBegin + (merge - mergeBegin) * (progress - stepDanX) / 0.2f;
                sy = sx;

            } else if (progress < stepXinScaleX) {
                alpha = 1f;
                transX = 0f;
                transY = 0f;
                sx = 1f;
                sy = 1f;
            } else if (progress < stepXinScaleTransX) {
                float offsetX = 0f;
                // Only glyphs past the middle and among the last two leave to the right; every
                // other glyph leaves to the left.
                if (index > bitmaps.size() / 2 && index > bitmaps.size() - 3) {
                    offsetX = bitmap.getWidth();
                } else {
                    offsetX = -bitmap.getWidth();
                }

                float dis = 0.2f;

                alpha = 1f + (0 - 1f) * (progress - stepXinScaleX) / dis;
                transX = offsetX * (progress - stepXinScaleX) / dis;
                // The exit scale rises from 1 to 1.2 while alpha falls to 0.
                sx = 1f + (1.2f - 1) * (progress - stepXinScaleX) / dis;
                sy = sx;
            } else {
                alpha = 0f;
                transX = 0f;
                transY = 0f;
                sx = 1f;
            }

            // Unstarted glyphs are not drawn, but preX still moves on so that the slots stay put.
            if (progress < stepDanX) {
                preX = preX + bitmap.getWidth();

                continue;
            }
            final int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);

            float dx = cloneRect.centerX();
            float dy = cloneRect.centerY();
            // The scale pivots on the glyph's own centre. The offsets go into the destination
            // rectangle through FontLoader.translateRect instead of into the canvas matrix.
            canvas.scale(sx, sy, dx, dy);

            Paint paint = new Paint();
            paint.setAlpha((int) (255 * alpha));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), FontLoader.translateRect(cloneRect, transX, transY), paint);

            canvas.restoreToCount(count);
            preX = preX + bitmap.getWidth();
        }


        return new BoundsMatrix(count_down_rect, null);
    }

}
