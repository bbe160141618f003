package app.animation.caption.style;

import app.animation.effect.TextLineEffect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Stacks lines around the vertical center, repeating every 9 lines.
 * <p>
 * Pattern (index % 9):
 * <p>
 * 0, 4 --> first of a block of 2 lines centered vertically
 * 6    --> first of a block of 3 lines centered vertically
 * 1, 5, 7 --> below the previous line, redrawing it
 * 2, 3 --> alone at the canvas center
 * 8    --> below the previous line, redrawing the two previous lines
 */
public class StackedCenterAnimator extends TextLineEffect {

    public StackedCenterAnimator(ArrayList<LineInfo> lines) {
        super(lines);
        vertical = false;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {

        // A cancelled effect draws only when forced, then skips setup and reuses the earlier
        // scales and frames.
        if (cancelled && !force) return;

        // Setup reruns on every uncancelled call, with cancelled held true while it runs, so sizes
        // follow the current canvas.
        if (!cancelled) {
            cancelled = true;

            offsetX = canvas.getWidth() / 30;
            offsetY = canvas.getHeight() / 30;
            spacing = canvas.getWidth() / 30;
            margin = canvas.getHeight() / 30;
            // Gap between stacked lines, e.g. a 1080x1920 canvas gives 1080 / 30 = 36.
            extraGap = Math.min(canvas.getWidth(), canvas.getHeight()) / 30;

            computeScales(canvas, vertical);
            prepareFrames(canvas);
            cancelled = false;
        }

        // Microseconds are cut down to whole milliseconds before the lookup.
        long timeMs = timeUs / 1000;
        int index = findLineIndex(timeMs);
        if (index == -1) return;

        LineInfo line = lines.get(index);
        long startTs = line.getBeginTime();
        long duration = line.getDuration();
        long wipeDuration = (duration * 2) / 3;
        // The wipe takes two thirds of the line's duration, e.g. 900 gives 600.
        float progress = progress(timeMs, startTs, wipeDuration);

        // Position in the nine-line cycle, e.g. index 15 gives rem 6, the start of a three-line
        // block.
        int rem = index % 9;
        switch (rem) {
            case 0:
            case 4:
            case 6: {
                float total = 0;
                int cnt = 0;
                // number of lines in the block that starts here
                int blockLines = rem == 6 ? 3 : 2;

                // Indices past the end of scales are skipped, so a block cut short by the end of
                // the list is sized from the lines that exist.
                for (int i = 0; i < blockLines; i++) {
                    int idx = index + i;
                    if (idx < scales.size()) {
                        total += scales.get(idx) * getLineHeight(idx);
                        cnt++;
                    }
                }

                // block height considering extraGap
                float blockH = total + (cnt - 1) * extraGap;

                float x = canvas.getWidth() / 2;
                // Puts the block's top at the center minus half the block height, then moves down
                // half of this line's height; e.g. height 1920, two lines of scaled height 100 and
                // gap 36 give blockH 236 and y = 960 - 118 + 50 = 892.
                float y = canvas.getHeight() / 2 - blockH / 2f + (scales.get(index) * getLineHeight(index) / 2f);
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);
            }
            break;

            case 1:
            case 5:
            case 7: {
                // Reads the matrix that line index - 1 stored when it was drawn; this case relies
                // on that entry already being in matrices.
                RectF before = new RectF(0, 0, getLineWidth(index - 1), getLineHeight(index - 1));
                Matrix bm = matrices.get(index - 1);
                bm.mapRect(before);

                float x = canvas.getWidth() / 2;
                // Starts extraGap below the previous line's mapped bottom edge, plus half of this
                // line's scaled height.
                float y = (before.bottom + extraGap) + (scales.get(index) * getLineHeight(index) / 2f);
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);

                // The block's earlier line is redrawn after the new one, so it stays on screen.
                drawBitmaps(canvas, matrices.get(index - 1), lineBitmaps.get(index - 1), vertical);
            }
            break;

            // Lines at rem 2 and 3 are centered on the canvas by themselves, with no block around
            // them.
            case 2:
            case 3: {
                float x = canvas.getWidth() / 2;
                float y = canvas.getHeight() / 2;
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);
            }
            break;

            case 8: {
                RectF beforeOne = new RectF(0, 0, getLineWidth(index - 1), getLineHeight(index - 1));
                Matrix bm1 = matrices.get(index - 1);
                bm1.mapRect(beforeOne);

                float x = canvas.getWidth() / 2;
                float y = (beforeOne.bottom + extraGap) + (scales.get(index) * getLineHeight(index) / 2f);
                float scale = scales.get(index);
                Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);
                drawWipeRight(canvas, progress, lineBitmaps.get(index), m);
                matrices.put(index, m);

                drawBitmaps(canvas, matrices.get(index - 1), lineBitmaps.get(index - 1), vertical);
                drawBitmaps(canvas, matrices.get(index - 2), lineBitmaps.get(index - 2), vertical);
            }
            break;
        }
    }
}
