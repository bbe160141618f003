package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class GridScaleAnimator extends TextLineEffect {
    public GridScaleAnimator(ArrayList<LineInfo> list) {
        super(list);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {
        RectF rectF;
        float centerX;
        float scale;
        float centerY;
        // Set-up runs once with the flag held true, and frames that arrive during it are dropped
        // unless force is set.
        if (!this.cancelled || force) {
            if (!this.cancelled) {
                this.cancelled = true;
                // A 1080 by 1920 canvas gives offsetX 108, offsetY 192, margin 64 and extraGap 36,
                // using int division.
                this.offsetX = canvas.getWidth() / 10;
                this.offsetY = canvas.getHeight() / 10;
                this.spacing = 0;
                this.margin = canvas.getHeight() / 30;
                this.extraGap = canvas.getWidth() / 30;
                computeScales(canvas, true);
                prepareFrames(canvas);
                this.cancelled = false;
            }
            // Line times are in milliseconds, while timeUs is in microseconds.
            long timeMs = timeUs / 1000;
            int lineIndex = findLineIndex(timeMs);
            if (lineIndex != -1) {
                LineInfo lineInfo = this.lines.get(lineIndex);
                int prevIndex = lineIndex - 1;
                // The third argument is two-thirds of the line's duration, e.g. 600 for 900 ms.
                float progress = progress(timeMs, lineInfo.getBeginTime(), (lineInfo.getDuration() * 2) / 3);
                // from line 5 on, the layout alternates between the slots of lines 3 and 4
                int slot = lineIndex < 5 ? lineIndex : ((lineIndex - 3) % 2) + 3;
                // Slots 1, 2 and 4 chain off line prevIndex's stored matrix, and slots 0 and 3 begin a
                // row.
                if (slot != 0 && slot != 3) {
                    if (slot != 1) {
                        if (slot != 2) {
                            if (slot != 4) {
                                return;
                            }
                            // Slot 4 sets up line prevIndex's bounds and joins slot 1's path
                            // below.
                            rectF = new RectF(0.0f, 0.0f, getLineWidth(prevIndex), getLineHeight(prevIndex));
                        } else {
                            // Slot 2 redraws the two earlier lines, prevIndex and prevIndex-1, after its own wipe,
                            // keeping three lines visible.
                            RectF prevBounds = new RectF(0.0f, 0.0f, getLineWidth(prevIndex), getLineHeight(prevIndex));
                            // Line prevIndex's matrix must already be stored, which holds only if
                            // that line was drawn on an earlier frame.
                            this.matrices.get(prevIndex).mapRect(prevBounds);
                            centerX = prevBounds.right + this.extraGap + ((this.scales.get(lineIndex) * getLineWidth(lineIndex)) / 2.0f);
                            // Every slot puts the line's top at offsetY, so with offsetY 192 and a
                            // scaled height of 80 the centre is 232.
                            centerY = this.offsetY + ((this.scales.get(lineIndex) * getLineHeight(lineIndex)) / 2.0f);
                            scale = this.scales.get(lineIndex);
                            Matrix lineMatrix = makeLineMatrix(this.lineBitmaps.get(lineIndex), scale, centerX, centerY, this.vertical);
                            drawWipeTop(canvas, progress, this.lineBitmaps.get(lineIndex), lineMatrix);
                            this.matrices.put(lineIndex, lineMatrix);
                            drawBitmaps(canvas, this.matrices.get(prevIndex), this.lineBitmaps.get(prevIndex), this.vertical);
                            drawBitmaps(canvas, this.matrices.get(prevIndex - 1), this.lineBitmaps.get(prevIndex - 1), this.vertical);
                            return;
                        }
                    } else {
                        rectF = new RectF(0.0f, 0.0f, getLineWidth(prevIndex), getLineHeight(prevIndex));
                    }
                    // Centre x is line prevIndex's mapped right edge plus extraGap plus half the scaled
                    // width of this line.
                    this.matrices.get(prevIndex).mapRect(rectF);
                    centerX = rectF.right + this.extraGap + ((this.scales.get(lineIndex) * getLineWidth(lineIndex)) / 2.0f);
                    centerY = this.offsetY + ((this.scales.get(lineIndex) * getLineHeight(lineIndex)) / 2.0f);
                    scale = this.scales.get(lineIndex);
                    Matrix lineMatrix = makeLineMatrix(this.lineBitmaps.get(lineIndex), scale, centerX, centerY, this.vertical);
                    drawWipeTop(canvas, progress, this.lineBitmaps.get(lineIndex), lineMatrix);
                    this.matrices.put(lineIndex, lineMatrix);
                    drawBitmaps(canvas, this.matrices.get(prevIndex), this.lineBitmaps.get(prevIndex), this.vertical);
                    return;
                }
                float rowCenterX;
                if (slot == 3) {
                    rectF = new RectF(0.0f, 0.0f, getLineWidth(0), getLineHeight(0));
                    this.matrices.get(0).mapRect(rectF);
                    rowCenterX = rectF.right + this.extraGap;
                } else {
                    // Slot 0 begins at offsetX, 108 on a 1080-wide canvas.
                    rowCenterX = this.offsetX;
                }
                // Half the scaled width is added so the left edge, not the centre, sits at the
                // chosen x.
                rowCenterX = rowCenterX + ((this.scales.get(lineIndex) * getLineWidth(lineIndex)) / 2.0f);
                float rowCenterY = this.offsetY + ((this.scales.get(lineIndex) * getLineHeight(lineIndex)) / 2.0f);
                float rowScale = this.scales.get(lineIndex);
                Matrix lineMatrix = makeLineMatrix(this.lineBitmaps.get(lineIndex), rowScale, rowCenterX, rowCenterY, this.vertical);
                drawWipeTop(canvas, progress, this.lineBitmaps.get(lineIndex), lineMatrix);
                // Stored for later slots and for the redraws they make.
                this.matrices.put(lineIndex, lineMatrix);
            }
        }
    }
}
