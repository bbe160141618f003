package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Lays caption lines out left to right in a grid, each new line wiping in from the top next to the
 * one before it.
 */
public class GridFlyInAnimator extends TextLineEffect {
    public GridFlyInAnimator(ArrayList<LineInfo> list) {
        super(list);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long j, boolean z) {
        float width3;
        float f2;
        float f3;
        RectF rectF;
        // While set-up is running (cancelled is true) frames are skipped unless z forces the draw.
        if (!this.cancelled || z) {
            if (!this.cancelled) {
                // The flag is raised during set-up and lowered afterward, so set-up runs only when
                // the flag is false on entry.
                this.cancelled = true;
                // The layout is derived from the canvas size. On a 1080x1920 canvas offsetX is 54,
                // offsetY is 640, margin is 64 and extraGap is 36.
                this.offsetX = canvas.getWidth() / 20;
                this.offsetY = canvas.getHeight() / 3;
                this.spacing = 0;
                this.margin = canvas.getHeight() / 30;
                this.extraGap = canvas.getWidth() / 30;
                computeScales(canvas, true);
                prepareFrames(canvas);
                this.cancelled = false;
            }
            // The position arrives in microseconds, while line begin times and durations are
            // compared in milliseconds.
            long j2 = j / 1000;
            int findLineIndex = findLineIndex(j2);
            if (findLineIndex != -1) {
                LineInfo lineInfo = this.lines.get(findLineIndex);
                int i = findLineIndex - 1;
                // The wipe finishes after two thirds of the line's duration, and the line then
                // holds still for the rest.
                float progress = progress(j2, lineInfo.getBeginTime(), (lineInfo.getDuration() * 2) / 3);
                // from line 5 on, the layout alternates between the slots of lines 3 and 4
                int i3 = findLineIndex < 5 ? findLineIndex : ((findLineIndex - 3) % 2) + 3;
                // Slots 0 and 3 start a new row; the others sit to the right of line i, the line
                // before.
                if (i3 != 0 && i3 != 3) {
                    if (i3 != 1) {
                        if (i3 != 2) {
                            if (i3 != 4) {
                                return;
                            }
                            rectF = new RectF(0.0f, 0.0f, getLineWidth(i), getLineHeight(i));
                        } else {
                            // Slot 2 places the new line right of line i, then redraws lines i and
                            // i-1 so the whole row stays on screen.
                            RectF rectF2 = new RectF(0.0f, 0.0f, getLineWidth(i), getLineHeight(i));
                            // Needs a stored matrix for line i, so the previous line must have
                            // been drawn at least once.
                            this.matrices.get(i).mapRect(rectF2);
                            width3 = rectF2.right + ((float) this.extraGap) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineWidth(findLineIndex))) / 2.0f);
                            f2 = ((float) this.offsetY) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineHeight(findLineIndex))) / 2.0f);
                            f3 = this.scales.get(findLineIndex).floatValue();
                            Matrix makeLineMatrix = makeLineMatrix(this.lineBitmaps.get(findLineIndex), f3, width3, f2, this.vertical);
                            drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix);
                            this.matrices.put(findLineIndex, makeLineMatrix);
                            drawBitmaps(canvas, this.matrices.get(Integer.valueOf(i)), this.lineBitmaps.get(i), this.vertical);
                            drawBitmaps(canvas, this.matrices.get(Integer.valueOf(i - 1)), this.lineBitmaps.get(i - 1), this.vertical);
                            return;
                        }
                    } else {
                        rectF = new RectF(0.0f, 0.0f, getLineWidth(i), getLineHeight(i));
                    }
                    // The right edge of the previous line's mapped bounds, plus extraGap, gives
                    // the left edge of this line; half its scaled width turns that into a centre
                    // x.
                    this.matrices.get(i).mapRect(rectF);
                    width3 = rectF.right + ((float) this.extraGap) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineWidth(findLineIndex))) / 2.0f);
                    f2 = ((float) this.offsetY) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineHeight(findLineIndex))) / 2.0f);
                    f3 = this.scales.get(findLineIndex).floatValue();
                    Matrix makeLineMatrix2 = makeLineMatrix(this.lineBitmaps.get(findLineIndex), f3, width3, f2, this.vertical);
                    drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix2);
                    this.matrices.put(findLineIndex, makeLineMatrix2);
                    drawBitmaps(canvas, this.matrices.get(Integer.valueOf(i)), this.lineBitmaps.get(i), this.vertical);
                    return;
                }
                // Slot 3 starts to the right of line 0's mapped bounds instead of at offsetX.
                if (i3 == 3) {
                    rectF = new RectF(0.0f, 0.0f, getLineWidth(0), getLineHeight(0));
                    this.matrices.get(0).mapRect(rectF);
                    width3 = rectF.right + ((float) this.extraGap);
                } else {
                    width3 = (float) this.offsetX;
                }
                width3 = width3 + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineWidth(findLineIndex))) / 2.0f);
                f2 = ((float) this.offsetY) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineHeight(findLineIndex))) / 2.0f);
                f3 = this.scales.get(findLineIndex).floatValue();
                Matrix makeLineMatrix22 = makeLineMatrix(this.lineBitmaps.get(findLineIndex), f3, width3, f2, this.vertical);
                drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix22);
                // The matrix is stored so the next line can place itself beside this one and
                // redraw it.
                this.matrices.put(findLineIndex, makeLineMatrix22);
            }
        }
    }
}
