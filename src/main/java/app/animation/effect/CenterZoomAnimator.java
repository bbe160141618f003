package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Draws each line centred on the canvas, wiping it in from the top. No grid neighbours are
 * redrawn.
 */
public class CenterZoomAnimator extends TextLineEffect {
    public CenterZoomAnimator(ArrayList<LineInfo> list) {
        super(list);
        this.vertical = true;
    }

    @Override
    public void drawAt(Canvas canvas, long j, boolean z) {
        // Frames are skipped during set-up unless z forces the draw.
        if (!this.cancelled || z) {
            if (!this.cancelled) {
                this.cancelled = true;
                // All offsets and margins are zero because the line is placed at the canvas centre
                // and not in a grid.
                this.offsetX = 0;
                this.offsetY = 0;
                this.spacing = 0;
                this.margin = 0;
                computeScales(canvas, true);
                prepareFrames(canvas);
                this.cancelled = false;
            }
            // Microseconds to milliseconds, to match the line timings.
            long j2 = j / 1000;
            int findLineIndex = findLineIndex(j2);
            if (findLineIndex != -1) {
                LineInfo lineInfo = this.lines.get(findLineIndex);
                // The wipe takes two thirds of the line duration. For a 3000 ms line it is done
                // after 2000 ms.
                float progress = progress(j2, lineInfo.getBeginTime(), (lineInfo.getDuration() * 2) / 3);
                float width = (float) (canvas.getWidth() / 2);
                float height = (float) (canvas.getHeight() / 2);
                float floatValue = this.scales.get(findLineIndex).floatValue();
                Matrix makeLineMatrix = makeLineMatrix(this.lineBitmaps.get(findLineIndex), floatValue, width, height, this.vertical);
                drawWipeTop(canvas, progress, this.lineBitmaps.get(findLineIndex), makeLineMatrix);
                // The matrix is stored per line index even though no later line reads a neighbour
                // here.
                this.matrices.put(findLineIndex, makeLineMatrix);
            }
        }
    }
}
