package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class GridFlyInAnimator extends TextLineEffect {
    public GridFlyInAnimator(ArrayList<LineInfo> list) {
        super(list);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {
        float centerX;
        float centerY;
        float scale;
        RectF rectF;
        // While set-up is running (cancelled is true) frames are skipped unless force is set.
        if (!this.cancelled || force) {
            if (!this.cancelled) {
                this.cancelled = true;
                // On a 1080 by 1920 canvas these give offsetX 54, offsetY 640, margin 64 and
                // extraGap 36, all from int division.
                this.offsetX = canvas.getWidth() / 20;
                this.offsetY = canvas.getHeight() / 3;
                this.spacing = 0;
                this.margin = canvas.getHeight() / 30;
                this.extraGap = canvas.getWidth() / 30;
                computeScales(canvas, true);
                prepareFrames(canvas);
                this.cancelled = false;
            }
            long timeMs = timeUs / 1000;
            int lineIndex = findLineIndex(timeMs);
            if (lineIndex != -1) {
                LineInfo lineInfo = this.lines.get(lineIndex);
                int prevIndex = lineIndex - 1;
                // Progress is measured over two-thirds of the line's duration.
                float progress = progress(timeMs, lineInfo.getBeginTime(), (lineInfo.getDuration() * 2) / 3);
                // from line 5 on, the layout alternates between the slots of lines 3 and 4
                int slot = lineIndex < 5 ? lineIndex : ((lineIndex - 3) % 2) + 3;
                // Slots 0 and 3 start a new row; the others sit to the right of line prevIndex, the line
                // before.
                if (slot != 0 && slot != 3) {
                    if (slot != 1) {
                        if (slot != 2) {
                            if (slot != 4) {
                                return;
                            }
                            // Slot 4 falls through to the shared code below, which chains off line
                            // prevIndex, the slot-3 line.
                            rectF = new RectF(0.0f, 0.0f, getLineWidth(prevIndex), getLineHeight(prevIndex));
                        } else {
                            // Slot 2 places the new line right of line prevIndex, then redraws lines prevIndex and
                            // prevIndex-1 so the whole row stays on screen.
                            RectF prevBounds = new RectF(0.0f, 0.0f, getLineWidth(prevIndex), getLineHeight(prevIndex));
                            // Needs a stored matrix for line prevIndex, so the previous line must have
                            // been drawn at least once.
                            this.matrices.get(prevIndex).mapRect(prevBounds);
                            // Example: a mapped right edge of 300, extraGap 36, scale 0.5 and
                            // width 200 give a centre of 300 + 36 + 50 = 386, so the left edge
                            // sits extraGap past line prevIndex.
                            centerX = prevBounds.right + this.extraGap + ((this.scales.get(lineIndex) * getLineWidth(lineIndex)) / 2.0f);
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
                    // Maps line prevIndex's unscaled bounds through its stored matrix to get where
                    // it was drawn on screen.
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
                if (slot == 3) {
                    rectF = new RectF(0.0f, 0.0f, getLineWidth(0), getLineHeight(0));
                    this.matrices.get(0).mapRect(rectF);
                    centerX = rectF.right + this.extraGap;
                } else {
                    centerX = this.offsetX;
                }
                // Adds half the scaled width so the line's left edge sits at the x just chosen.
                centerX = centerX + ((this.scales.get(lineIndex) * getLineWidth(lineIndex)) / 2.0f);
                centerY = this.offsetY + ((this.scales.get(lineIndex) * getLineHeight(lineIndex)) / 2.0f);
                scale = this.scales.get(lineIndex);
                Matrix lineMatrix = makeLineMatrix(this.lineBitmaps.get(lineIndex), scale, centerX, centerY, this.vertical);
                drawWipeTop(canvas, progress, this.lineBitmaps.get(lineIndex), lineMatrix);
                this.matrices.put(lineIndex, lineMatrix);
            }
        }
    }
}
