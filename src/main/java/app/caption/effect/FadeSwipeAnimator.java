/*
 * Animates every glyph bitmap of a caption with the same timing. From progress 0 to 0.2, each
 * glyph swipes past its slot from the left and back while fading in. It then holds until 0.8, and
 * over the last 0.2 it slides right by up to half the canvas width while fading out. Glyphs are
 * laid out left to right in a row from getDrawRect.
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

public class FadeSwipeAnimator extends CaptionLayout implements CaptionDrawer {

    public FadeSwipeAnimator(long beginTime, long endTime, boolean vertical) {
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

            float transX = 0f;
            float alpha = 1f;

            if (progress < 0) {
                alpha = 0f;
            } else if (progress < 0.2) {
                // p rescales the 0–0.2 entry to 0–1. For example, progress 0.05 gives p = 0.25 and
                // transX = -w + 2w·0.5 = 0. At progress 0.1, p = 0.5 and transX = +w; the glyph
                // then returns to 0 by progress 0.2.
                float p = (progress - 0) / 0.2f;
                //前0.5 向右转移
                if (p < 0.5) {
                    float s = -bitmap.getWidth();
                    transX = s + (bitmap.getWidth() - s) * p / 0.5f;
                } else {
                    float s = bitmap.getWidth();
                    transX = s + (0 - s) * (p - 0.5f) / 0.5f;
                }
                alpha = 0f + (progress - 0) * 1f / 0.2f;
            } else if (progress < 0.8) {
                alpha = 1f;
                transX = 0;
            } else if (progress < 1) {
                // canvas.getWidth() / 2 is integer division, so an odd width loses half a pixel in
                // the final offset.
                float s = canvas.getWidth() / 2 - 0;
                transX = 0 + s * (progress - 0.8f) / 0.2f;
                alpha = 1 + -1f * (progress - 0.8f) / 0.2f;

            } else {
                // At progress 1 and beyond, glyphs are still drawn, but fully transparent.
                alpha = 0f;
            }

            if (progress < 0) {
                continue;
            }

            // A per-glyph layer keeps this glyph's alpha separate from the others.
            final int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);

            Paint paint = new Paint();
            paint.setAlpha((int) (255 * alpha));
            // Only the horizontal offset is applied, through FontLoader.translateRect on the
            // glyph's slot.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), FontLoader.translateRect(cloneRect, transX, 0), paint);

            canvas.restoreToCount(count);
            preX = preX + bitmap.getWidth();
        }


        return new BoundsMatrix(count_down_rect, null);
    }

}
