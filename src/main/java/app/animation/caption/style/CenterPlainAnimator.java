/*
 * Wipes the caption line active at the given time in from the left at the canvas center, drawing
 * one line per frame without reference to other lines. Each uncancelled call repeats the setup
 * from the canvas size, finds the line, and records its matrix in matrices by index.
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
public class CenterPlainAnimator extends TextLineEffect {

    public CenterPlainAnimator(ArrayList<LineInfo> lines) {
        super(lines);
        vertical = false;
    }

    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean force) {

        // When cancelled, drawing happens only with force, and the setup is skipped so earlier
        // scales and frames are reused.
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

        // Whole milliseconds drive the lookup, so progress moves in one millisecond steps.
        long timeMs = timeUs / 1000;
        int index = findLineIndex(timeMs);
        if (index == -1) return;

        LineInfo line = lines.get(index);
        long startTs = line.getBeginTime();
        long duration = line.getDuration();
        // Two thirds of the duration drives the wipe, e.g. 900 gives 600 and 1000 gives 666 after
        // integer division.
        long wipeDuration = (duration * 2) / 3;
        float progress = progress(timeMs, startTs, wipeDuration);

        // Both coordinates use integer halves, e.g. a height of 1081 gives y = 540.
        float x = canvas.getWidth() / 2;
        float y = canvas.getHeight() / 2;
        float scale = scales.get(index);
        Matrix m = makeLineMatrix(lineBitmaps.get(index), scale, x, y, vertical);

        drawWipeRight(canvas, progress, lineBitmaps.get(index), m);

        matrices.put(index, m);
    }
}
