package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Same grid layout as the fly-in effect, but with a tighter start: offsetX is a tenth of the width
 * and offsetY a tenth of the height.
 */
public class GridScaleAnimator extends TextLineEffect {
    public GridScaleAnimator(ArrayList<LineInfo> list) {
        super(list);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long j, boolean z) {
        RectF rectF;
        float width2;
        float f2;
        float f3;
        // Set-up runs once with the flag held true, and frames that arrive during it are dropped
        // unless z is set.
        if (!this.cancelled || z) {
            if (!this.cancelled) {
                this.cancelled = true;
                // On a 1080x1920 canvas: offsetX 108, offsetY 192, margin 64, extraGap 36.
                this.offsetX = canvas.getWidth() / 10;
                this.offsetY = canvas.getHeight() / 10;
                this.spacing = 0;
                this.margin = canvas.getHeight() / 30;
                this.extraGap = canvas.getWidth() / 30;
                computeScales(canvas, true);
                prepareFrames(canvas);
                this.cancelled = false;
            }
            // Line times are in milliseconds, while j is in microseconds.
            long j2 = j / 1000;
            int findLineIndex = findLineIndex(j2);
            if (findLineIndex != -1) {
                LineInfo lineInfo = this.lines.get(findLineIndex);
                int i = findLineIndex - 1;
                // The wipe completes at two thirds of the line duration.
                float progress = progress(j2, lineInfo.getBeginTime(), (lineInfo.getDuration() * 2) / 3);
                // from line 5 on, the layout alternates between the slots of lines 3 and 4
                int i3 = findLineIndex < 5 ? findLineIndex : ((findLineIndex - 3) % 2) + 3;
                // Slots 1, 2 and 4 chain off line i's stored matrix, and slots 0 and 3 begin a
                // row.
                if (i3 != 0 && i3 != 3) {
                    if (i3 != 1) {
                        if (i3 != 2) {
                            if (i3 != 4) {
                                return;
                            }
                            rectF = new RectF(0.0f, 0.0f, (float) getLineWidth(i), (float) getLineHeight(i));
                        } else {
                            // Slot 2 redraws the two earlier lines, i and i-1, after its own wipe,
                            // keeping three lines visible.
                            RectF rectF2 = new RectF(0.0f, 0.0f, (float) getLineWidth(i), (float) getLineHeight(i));
                            this.matrices.get(i).mapRect(rectF2);
                            width2 = rectF2.right + ((float) this.extraGap) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineWidth(findLineIndex))) / 2.0f);
                            f3 = ((float) this.offsetY) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineHeight(findLineIndex))) / 2.0f);
                            f2 = this.scales.get(findLineIndex).floatValue();
                            Matrix makeLineMatrix = makeLineMatrix(this.lineBitmaps.get(findLineIndex), f2, width2, f3, this.vertical);
                            drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix);
                            this.matrices.put(findLineIndex, makeLineMatrix);
                            drawBitmaps(canvas, this.matrices.get(Integer.valueOf(i)), this.lineBitmaps.get(i), this.vertical);
                            drawBitmaps(canvas, this.matrices.get(Integer.valueOf(i - 1)), this.lineBitmaps.get(i - 1), this.vertical);
                            return;
                        }
                    } else {
                        rectF = new RectF(0.0f, 0.0f, (float) getLineWidth(i), (float) getLineHeight(i));
                    }
                    // Centre x is line i's mapped right edge plus extraGap plus half the scaled
                    // width of this line.
                    this.matrices.get(i).mapRect(rectF);
                    width2 = rectF.right + ((float) this.extraGap) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineWidth(findLineIndex))) / 2.0f);
                    f3 = ((float) this.offsetY) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineHeight(findLineIndex))) / 2.0f);
                    f2 = this.scales.get(findLineIndex).floatValue();
                    Matrix makeLineMatrix2 = makeLineMatrix(this.lineBitmaps.get(findLineIndex), f2, width2, f3, this.vertical);
                    drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix2);
                    this.matrices.put(findLineIndex, makeLineMatrix2);
                    drawBitmaps(canvas, this.matrices.get(Integer.valueOf(i)), this.lineBitmaps.get(i), this.vertical);
                    return;
                }
                float width3;
                // Slot 3 is placed after line 0's right edge, and slot 0 at offsetX.
                if (i3 == 3) {
                    rectF = new RectF(0.0f, 0.0f, (float) getLineWidth(0), (float) getLineHeight(0));
                    this.matrices.get(0).mapRect(rectF);
                    width3 = rectF.right + ((float) this.extraGap);
                } else {
                    width3 = (float) this.offsetX;
                }
                width3 = width3 + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineWidth(findLineIndex))) / 2.0f);
                float f = ((float) this.offsetY) + ((this.scales.get(findLineIndex).floatValue() * ((float) getLineHeight(findLineIndex))) / 2.0f);
                float width = this.scales.get(findLineIndex).floatValue();
                Matrix makeLineMatrix3 = makeLineMatrix(this.lineBitmaps.get(findLineIndex), width, width3, f, this.vertical);
                drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix3);
                // Kept so later lines can be positioned relative to this one.
                this.matrices.put(findLineIndex, makeLineMatrix3);
            }
        }
    }
}
