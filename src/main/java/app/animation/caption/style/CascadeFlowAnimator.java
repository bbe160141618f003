/*
 * Draws the active caption line as a left-to-right wipe in repeating blocks of seven: the block's
 * first line sits at the top, the second goes under it and redraws it, and the third to seventh
 * each take the slot just below the first line. Each frame stores the drawn line's placement
 * matrix in matrices, and later lines read it to position themselves; a missing entry is rebuilt
 * with blockFirstLineMatrix and stored.
 */
package app.animation.caption.style;

import app.animation.effect.TextLineEffect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Cascade flow animator.
 *
 * Drawing pattern (repeats every 7 lines):
 *
 * index % 7 == 0 : draw one at top-center
 * index % 7 == 1 : draw one below previous line, redrawing the previous line
 * index % 7 == 2..6 : draw one below the first line of its block
 */
public class CascadeFlowAnimator extends TextLineEffect {

    public CascadeFlowAnimator(ArrayList<LineInfo> lines) {
        super(lines);
        vertical = false;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {
        // A cancelled effect draws only when forced, and then skips the setup below and reuses the
        // scales and frames from an earlier call.
        if (cancelled && !force) return;

        // Setup runs on every uncancelled call, with cancelled held true while it runs and cleared
        // afterwards, so measurements follow the current canvas size.
        if (!cancelled) {
            cancelled = true;

            // Integer division, e.g. a 1080-pixel-wide canvas gives 36.
            offsetX = canvas.getWidth() / 30;
            offsetY = canvas.getHeight() / 30;
            spacing = canvas.getWidth() / 30;
            margin = canvas.getHeight() / 30;
            extraGap = 0;

            computeScales(canvas, vertical);
            prepareFrames(canvas);
            cancelled = false;
        }

        // Microseconds become whole milliseconds, so the wipe progress steps once per millisecond.
        long timeMs = timeUs / 1000;

        int index = findLineIndex(timeMs);
        if (index == -1) return;

        LineInfo line = lines.get(index);

        long startTs = line.getBeginTime();
        long duration = line.getDuration();
        // The wipe spans two thirds of the line's duration, e.g. 900 gives 600; integer division
        // drops any remainder.
        long wipeDuration = (duration * 2) / 3;
        float progress = progress(timeMs, startTs, wipeDuration);

        // Equals index % 7 for any non-negative index, e.g. index 15 gives rem 1, the second line
        // of the third block.
        int rem = index < 7 ? index : index % 7;

        switch (rem) {
            case 0: {
                float x = canvas.getWidth() / 2;
                // Block top: y is offsetY plus half this line's scaled height, the same formula
                // blockFirstLineMatrix uses.
                float y = offsetY + scales.get(index) * getLineHeight(index) / 2f;
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);
                break;
            }

            case 1: {
                RectF before = new RectF(0, 0, getLineWidth(index - 1), getLineHeight(index - 1));
                // Uses the matrix stored for index - 1, building it as case 0 would if that line was not drawn.
                Matrix bm = matrices.get(index - 1);
                if (bm == null) {
                    bm = blockFirstLineMatrix(canvas, index - 1);
                    matrices.put(index - 1, bm);
                }
                // mapRect turns the unscaled line rectangle into its canvas bounds, so
                // before.bottom is where the previous line ends on screen; extraGap is 0 here, so
                // the lines touch.
                bm.mapRect(before);

                float x = canvas.getWidth() / 2;
                float y = (before.bottom + extraGap) + (scales.get(index) * getLineHeight(index) / 2f);
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);

                // The previous line is drawn after the new one, so it stays visible and lies on
                // top where the two overlap.
                drawBitmaps(canvas, matrices.get(index - 1), lineBitmaps.get(index - 1), vertical);
                break;
            }

            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // Measured from the first line of the current block of 7.
                int first = index - rem;
                RectF firstLineBeforeThis = new RectF(0, 0, getLineWidth(first), getLineHeight(first));
                Matrix pm = matrices.get(first);
                if (pm == null) {
                    pm = blockFirstLineMatrix(canvas, first);
                    matrices.put(first, pm);
                }
                pm.mapRect(firstLineBeforeThis);

                float x = canvas.getWidth() / 2;
                float y = (firstLineBeforeThis.bottom + extraGap) + (scales.get(index) * getLineHeight(index) / 2f);
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);
                break;
            }
        }
    }

    /**
     * Builds, but does not store, the matrix that case 0 would give line i; callers put it into
     * matrices themselves.
     */
    private Matrix blockFirstLineMatrix(Canvas canvas, int i) {
        float scale = scales.get(i);
        float x = canvas.getWidth() / 2;
        float y = offsetY + scale * getLineHeight(i) / 2f;
        return makeLineMatrix(lineBitmaps.get(i), scale, x, y, vertical);
    }
}
