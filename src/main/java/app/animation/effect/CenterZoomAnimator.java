/*
 * Draws the single active text line centred on the canvas with a top-down wipe. A call made while
 * cancelled is false first resets the layout fields and runs computeScales and prepareFrames with
 * the flag held true. It then picks the line for the current time, builds that line's matrix at
 * the canvas centre and stores it in matrices.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CenterZoomAnimator extends TextLineEffect {
    public CenterZoomAnimator(ArrayList<LineInfo> list) {
        super(list);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {
        // Frames are skipped during set-up unless force is set.
        if (!this.cancelled || force) {
            if (!this.cancelled) {
                this.cancelled = true;
                this.offsetX = 0;
                this.offsetY = 0;
                this.spacing = 0;
                this.margin = 0;
                computeScales(canvas, true);
                prepareFrames(canvas);
                this.cancelled = false;
            }
            long timeMs = timeUs / 1000;
            int lineIndex = findLineIndex(timeMs);
            if (lineIndex != -1) {
                LineInfo lineInfo = this.lines.get(lineIndex);
                // The wipe's span is two-thirds of the line's duration, e.g. 900 ms gives 600.
                float progress = progress(timeMs, lineInfo.getBeginTime(), (lineInfo.getDuration() * 2) / 3);
                float centerX = canvas.getWidth() / 2;
                float centerY = canvas.getHeight() / 2;
                float scale = this.scales.get(lineIndex);
                Matrix lineMatrix = makeLineMatrix(this.lineBitmaps.get(lineIndex), scale, centerX, centerY, this.vertical);
                drawWipeTop(canvas, progress, this.lineBitmaps.get(lineIndex), lineMatrix);
                this.matrices.put(lineIndex, lineMatrix);
            }
        }
    }
}
