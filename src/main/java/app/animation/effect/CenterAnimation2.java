/*
 * Shows one vertical text line at a time, centred on the canvas and revealed by a top wipe. Each
 * call made while the cancelled flag is clear first resets offsets, spacing and margin to zero,
 * then rebuilds scales and frames. The flag stays set during that rebuild, and a call that finds
 * it set draws only when isPip is true, using the existing frames.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CenterAnimation2 extends TextLineEffect {

    public CenterAnimation2(ArrayList<LineInfo> lines) {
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
            offsetX = 0;
            offsetY = 0;
            spacing = 0;
            margin = 0;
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
        // The wipe span passed is two-thirds of the line's duration; a duration of 3000 gives
        // 2000.
        float p = progress(tms, li.getBeginTime(), li.getDuration() * 2 / 3);
        float destX = canvas.getWidth() / 2;
        float destY = canvas.getHeight() / 2;
        float scale = scales.get(i);
        Matrix mtx = makeLineMatrix(lineBitmaps.get(i), scale, destX, destY, vertical);
        drawWipeTop(canvas, p, lineBitmaps.get(i), mtx);
        matrices.put(i, mtx);
    }
}
