/*
 * Lays vertical text lines out left to right along the canvas's vertical middle, revealing each
 * new line with a top wipe while redrawing the earlier lines of its group. While the cancelled
 * flag is clear, each call sets margins and gaps from the canvas size, recomputes scales and
 * prepares frames. A call that finds the flag set draws only when isPip is true. Lines form one
 * group of three and then groups of four. Each group's first line is placed so the whole group is
 * centred horizontally, and each line's matrix is stored in matrices for the next line to be
 * placed against.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class RightStackAnimation extends TextLineEffect {

    public RightStackAnimation(ArrayList<LineInfo> lines) {
        super(lines);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean isPip) {
        if (cancelled && !isPip) {
            return;
        }
        if (!cancelled) {
            cancelled = true;
            // On a 1080×1920 canvas this gives offsetX and spacing 54, offsetY and margin 96, and
            // extraGap 36.
            offsetX = canvas.getWidth() / 20;
            offsetY = canvas.getHeight() / 20;
            spacing = canvas.getWidth() / 20;
            margin = canvas.getHeight() / 20;
            extraGap = canvas.getWidth() / 30;
            computeScales(canvas, true);
            prepareFrames(canvas);
            cancelled = false;
        }
        long tms = timeUs / 1000L;
        int i = findLineIndex(tms);
        if (i == -1) {
            return;
        }
        LineInfo li = lines.get(i);
        int lastFrameIndex = i - 1;
        // The wipe span is two-thirds of the line's duration; a duration of 3000 gives 2000.
        float p = progress(tms, li.getBeginTime(), li.getDuration() * 2 / 3);
        // Indices 0–6 map to themselves, and later indices cycle through slots 3–6 (7→3, 8→4,
        // 11→3), so slots 0 and 3 start a group and the other slots follow the previous line.
        switch (i < 7 ? i : ((i - 3) % 4 + 3)) {
            case 0:
                // centre a group of up to three lines around the canvas middle
                float maxScale = 0f;
                int count = 0;
                // Only lines that exist are summed, so a short final group is centred on its real
                // line count; maxScale holds the sum of scaled widths, not a scale.
                for (int j = i, limit = i + 3; j < limit; j++) {
                    if (j < scales.size()) {
                        maxScale += scales.get(j) * getLineWidth(j);
                        count++;
                    }
                }
                float totalWidth = maxScale + (count - 1) * extraGap;
                // Worked example: width 1080, scaled widths 100, 120 and 80, and extraGap 36 give
                // totalWidth 300 + 72 = 372. destX is the group's left edge 540 − 186 = 354 plus
                // half the first width, so 404. canvas.getWidth() / 2 is integer division, so an
                // odd width rounds down.
                float destX = canvas.getWidth() / 2 - totalWidth / 2f + scales.get(i) * getLineWidth(i) / 2f;
                float destY = canvas.getHeight() / 2;
                float scale = scales.get(i);
                Matrix mtx = makeLineMatrix(lineBitmaps.get(i), scale, destX, destY, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx);
                matrices.put(i, mtx);
                break;
            case 3:
                // centre a group of up to four lines around the canvas middle
                float maxScale3 = 0f;
                int count3 = 0;
                for (int j = i, limit = i + 4; j < limit; j++) {
                    if (j < scales.size()) {
                        maxScale3 += scales.get(j) * getLineWidth(j);
                        count3++;
                    }
                }
                float totalWidth3 = maxScale3 + (count3 - 1) * extraGap;
                float destX3 = canvas.getWidth() / 2 - totalWidth3 / 2f + scales.get(i) * getLineWidth(i) / 2f;
                float destY3 = canvas.getHeight() / 2;
                float scale3 = scales.get(i);
                Matrix mtx3 = makeLineMatrix(lineBitmaps.get(i), scale3, destX3, destY3, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx3);
                matrices.put(i, mtx3);
                break;
            case 1:
                // A following line maps the previous line's unscaled rectangle through that line's
                // stored matrix to get its canvas bounds. It then sits extraGap to the right of
                // those bounds, with x moved right by half its own scaled width, so the chain
                // fills the width reserved when the group's first line was centred. This needs
                // matrices.get(i - 1), which this method stores when that line is drawn.
                RectF rect1 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect1);
                float destX1 = rect1.right + extraGap + scales.get(i) * getLineWidth(i) * .5f;
                float destY1 = canvas.getHeight() / 2;
                float scale1 = scales.get(i);
                Matrix mtx1 = makeLineMatrix(lineBitmaps.get(i), scale1, destX1, destY1, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx1);
                matrices.put(i, mtx1);
                // Earlier lines of the group are redrawn whole so they stay visible: slots 1 and 4
                // redraw one line, slots 2 and 5 redraw two, and slot 6 redraws three, never
                // reaching into the previous group.
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                break;
            case 2:
                RectF rect2 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect2);
                float destX2 = rect2.right + extraGap + scales.get(i) * getLineWidth(i) * .5f;
                float destY2 = canvas.getHeight() / 2;
                float scale2 = scales.get(i);
                Matrix mtx2 = makeLineMatrix(lineBitmaps.get(i), scale2, destX2, destY2, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx2);
                matrices.put(i, mtx2);
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                drawBitmaps(canvas, matrices.get(lastFrameIndex - 1), lineBitmaps.get(lastFrameIndex - 1), vertical);
                break;
            case 4:
                RectF rect4 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect4);
                float destX4 = rect4.right + extraGap + scales.get(i) * getLineWidth(i) * .5f;
                float destY4 = canvas.getHeight() / 2;
                float scale4 = scales.get(i);
                Matrix mtx4 = makeLineMatrix(lineBitmaps.get(i), scale4, destX4, destY4, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx4);
                matrices.put(i, mtx4);
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                break;
            case 5:
                RectF rect5 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect5);
                float destX5 = rect5.right + extraGap + scales.get(i) * getLineWidth(i) * .5f;
                float destY5 = canvas.getHeight() / 2;
                float scale5 = scales.get(i);
                Matrix mtx5 = makeLineMatrix(lineBitmaps.get(i), scale5, destX5, destY5, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx5);
                matrices.put(i, mtx5);
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                drawBitmaps(canvas, matrices.get(lastFrameIndex - 1), lineBitmaps.get(lastFrameIndex - 1), vertical);
                break;
            case 6:
                RectF rect6 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect6);
                float destX6 = rect6.right + extraGap + scales.get(i) * getLineWidth(i) * .5f;
                float destY6 = canvas.getHeight() / 2;
                float scale6 = scales.get(i);
                Matrix mtx6 = makeLineMatrix(lineBitmaps.get(i), scale6, destX6, destY6, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx6);
                matrices.put(i, mtx6);
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                drawBitmaps(canvas, matrices.get(lastFrameIndex - 1), lineBitmaps.get(lastFrameIndex - 1), vertical);
                drawBitmaps(canvas, matrices.get(lastFrameIndex - 2), lineBitmaps.get(lastFrameIndex - 2), vertical);
                break;
            // Not reached for any index of 0 or more, since the slot mapping yields only 0–6.
            default:
                break;
        }
    }
}
