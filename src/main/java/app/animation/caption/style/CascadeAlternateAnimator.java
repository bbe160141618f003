package app.animation.caption.style;

import app.animation.effect.TextLineEffect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Cascade animator, repeating every 7 lines.
 * <p>
 * The first line of a block is drawn near the top, the second one below the
 * previous line (which is redrawn), the others below the first line of its block.
 */
public class CascadeAlternateAnimator extends TextLineEffect {

    public CascadeAlternateAnimator(ArrayList<LineInfo> lines) {
        super(lines);
        vertical = false;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {
        // Once setup has run, the flag is false again, so this early return only fires while setup
        // is in progress or after some other path sets it; force draws anyway.
        if (cancelled && !force) return;

        if (!cancelled) {
            // The flag is held true during setup so a reentrant call without force returns instead
            // of recomputing layout.
            cancelled = true;

            offsetX = canvas.getWidth() / 30;
            offsetY = canvas.getHeight() / 30;
            spacing = canvas.getWidth() / 30;
            margin = canvas.getHeight() / 30;
            extraGap = 0;

            computeScales(canvas, vertical);
            prepareFrames(canvas);
            cancelled = false;
        }

        // Integer division drops the sub-millisecond part, so the line lookup and wipe progress advance
        // in whole milliseconds only.
        long timeMs = timeUs / 1000;

        int index = findLineIndex(timeMs);
        if (index == -1) return;

        LineInfo line = lines.get(index);

        long startTs = line.getBeginTime();
        long duration = line.getDuration();
        // The wipe spans the first two thirds of the line's duration, e.g. 3000 gives 2000.
        long wipeDuration = (duration * 2) / 3;
        float progress = progress(timeMs, startTs, wipeDuration);

        // For index below 7 this equals index % 7; blocks of 7 restart at 0, 7, 14 and so on.
        int rem = index < 7 ? index : index % 7;

        switch (rem) {
            case 0: {
                float x = canvas.getWidth() / 2;
                float y = offsetY + scales.get(index) * getLineHeight(index) / 2f;
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);
                break;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // Positioned from the line just before, whose matrix is computed if no earlier frame
                // stored it; the earlier line is redrawn on top of the new one.
                if (rem == 1) {
                    RectF before = new RectF(0, 0, getLineWidth(index - 1), getLineHeight(index - 1));
                    Matrix bm = firstLineMatrix(canvas, index - 1);
                    bm.mapRect(before);

                    float x = canvas.getWidth() / 2;
                    float y = (before.bottom + extraGap) + (scales.get(index) * getLineHeight(index) / 2f);
                    float scale = scales.get(index);
                    Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                    drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                    matrices.put(index, m);
                    drawBitmaps(canvas, matrices.get(index - 1), lineBitmaps.get(index - 1), vertical);
                } else {
                    // Lines 2 to 6 stack under the first line of the current block.
                    RectF firstLineBeforeThis = new RectF(0, 0, getLineWidth(index - rem), getLineHeight(index - rem));
                    Matrix pm = firstLineMatrix(canvas, index - rem);
                    pm.mapRect(firstLineBeforeThis);

                    float x = canvas.getWidth() / 2;
                    float y = (firstLineBeforeThis.bottom + extraGap) + (scales.get(index) * getLineHeight(index) / 2f);
                    float scale = scales.get(index);
                    Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                    drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                    matrices.put(index, m);
                }
            }
            break;
        }
    }

    private Matrix firstLineMatrix(Canvas canvas, int first) {
        Matrix m = matrices.get(first);
        if (m == null) {
            float x = canvas.getWidth() / 2;
            float y = offsetY + scales.get(first) * getLineHeight(first) / 2f;
            float scale = scales.get(first);
            m = makeLineMatrix(lineBitmaps.get(first), scale, x, y, vertical);
            matrices.put(first, m);
        }
        return m;
    }
}
