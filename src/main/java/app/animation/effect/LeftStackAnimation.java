/*
 * Lays vertical text lines out right to left from the top-right corner, revealing each new line
 * with a top wipe while redrawing the earlier lines of its group. While the cancelled flag is
 * clear, each call sets margins and gaps from the canvas size, recomputes scales and prepares
 * frames. A call that finds the flag set draws only when isPip is true. Lines form one group of
 * three (indices 0–2) and then groups of four. Each placed line's matrix is stored in matrices so
 * the next line can be positioned against it.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class LeftStackAnimation extends TextLineEffect {

    public LeftStackAnimation(ArrayList<LineInfo> lines) {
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
            // Gaps scale with the canvas: on 1080×1920, offsetX and spacing are 54, offsetY and
            // margin are 96, and extraGap is 36.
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
        // Maps the line index to its slot in a group. Indices 0–6 map to themselves, and later
        // indices repeat slots 3–6 (7→3, 8→4, 9→5, 10→6, 11→3), so slots 0 and 3 start a group and
        // every other slot follows the previous line.
        switch (i < 7 ? i : ((i - 3) % 4 + 3)) {
            case 0:
            case 3:
                // A group's first line sits against the right edge: with width 1080, spacing 54
                // and a scaled width of 100, destX is 1080 − 54 − 50 = 976. destY adds half the
                // scaled height to offsetY so the line's top lands at offsetY.
                float destX = canvas.getWidth() - spacing - scales.get(i) * getLineWidth(i) * .5f;
                float destY = offsetY + scales.get(i) * getLineHeight(i) * .5f;
                float scale = scales.get(i);
                Matrix mtx = makeLineMatrix(lineBitmaps.get(i), scale, destX, destY, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx);
                matrices.put(i, mtx);
                break;
            case 1:
                // A following line maps the previous line's unscaled rectangle through that line's
                // stored matrix to get its canvas bounds. It then sits extraGap to the left of
                // those bounds, with x moved left by half its own scaled width. This reads
                // matrices.get(i - 1), which this method stores when that line is drawn.
                RectF rect1 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect1);
                float destX1 = rect1.left - extraGap - scales.get(i) * getLineWidth(i) * .5f;
                float destY1 = offsetY + scales.get(i) * getLineHeight(i) * .5f;
                float scale1 = scales.get(i);
                Matrix mtx1 = makeLineMatrix(lineBitmaps.get(i), scale1, destX1, destY1, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx1);
                matrices.put(i, mtx1);
                // Only the current line is wiped; earlier lines of the group are redrawn whole so
                // they stay visible. Slots 1 and 4 redraw one line, slots 2 and 5 redraw two, and
                // slot 6 redraws three. Slot 4 does not reach back past slot 3 because the line
                // before that belongs to the previous group.
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                break;
            case 2:
                RectF rect2 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect2);
                float destX2 = rect2.left - extraGap - scales.get(i) * getLineWidth(i) * .5f;
                float destY2 = offsetY + scales.get(i) * getLineHeight(i) * .5f;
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
                float destX4 = rect4.left - extraGap - scales.get(i) * getLineWidth(i) * .5f;
                float destY4 = offsetY + scales.get(i) * getLineHeight(i) * .5f;
                float scale4 = scales.get(i);
                Matrix mtx4 = makeLineMatrix(lineBitmaps.get(i), scale4, destX4, destY4, vertical);
                drawWipeTop(canvas, p, lineBitmaps.get(i), mtx4);
                matrices.put(i, mtx4);
                drawBitmaps(canvas, matrices.get(lastFrameIndex), lineBitmaps.get(lastFrameIndex), vertical);
                break;
            case 5:
                RectF rect5 = new RectF(0, 0, getLineWidth(lastFrameIndex), getLineHeight(lastFrameIndex));
                matrices.get(lastFrameIndex).mapRect(rect5);
                float destX5 = rect5.left - extraGap - scales.get(i) * getLineWidth(i) * .5f;
                float destY5 = offsetY + scales.get(i) * getLineHeight(i) * .5f;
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
                float destX6 = rect6.left - extraGap - scales.get(i) * getLineWidth(i) * .5f;
                float destY6 = offsetY + scales.get(i) * getLineHeight(i) * .5f;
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
