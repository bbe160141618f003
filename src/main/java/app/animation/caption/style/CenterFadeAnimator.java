/*
 * Reveals the caption line active at the given time as a left-to-right wipe centered on the
 * canvas, one line per frame, with no dependence on neighbouring lines. Each uncancelled call
 * redoes the canvas-based setup, picks the line with findLineIndex, and stores its matrix in
 * matrices under the line index.
 */
package app.animation.caption.style;

import app.animation.effect.TextLineEffect;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Classic center-wipe animator.
 * <p>
 * Every line is revealed at the center of the canvas.
 */
public class CenterFadeAnimator extends TextLineEffect {

    public CenterFadeAnimator(ArrayList<LineInfo> lines) {
        super(lines);
        vertical = false;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {

        // A cancelled effect draws only when force is set, and then reuses the previously computed
        // scales and frames.
        if (cancelled && !force) return;

        if (!cancelled) {
            cancelled = true;

            offsetX = canvas.getWidth() / 30;
            offsetY = canvas.getHeight() / 30;
            spacing = canvas.getWidth() / 30;
            margin = canvas.getHeight() / 30;
            extraGap = 0;

            computeScales(canvas, vertical);
            prepareFrames(canvas);
            cancelled = false;
        }

        // Whole milliseconds only; progress and line lookup ignore the microsecond remainder.
        long timeMs = timeUs / 1000;
        int index = findLineIndex(timeMs);
        if (index == -1) return;

        LineInfo line = lines.get(index);
        long startTs = line.getBeginTime();
        long duration = line.getDuration();
        // The wipe lasts two thirds of the line's duration: 900 gives 600, and 1000 gives 666
        // after integer division.
        long wipeDuration = (duration * 2) / 3;
        float progress = progress(timeMs, startTs, wipeDuration);

        // Integer halves of the canvas size, e.g. a 1081-pixel-wide canvas gives x = 540.
        float x = canvas.getWidth() / 2;
        float y = canvas.getHeight() / 2;
        float scale = scales.get(index);
        Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);

        drawWipeRight(canvas, progress, lineBitmaps.get(index), m);

        matrices.put(index, m);
    }
}
