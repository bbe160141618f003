/*
 * Draws the ruler along the left side of the timeline. setMetrics works out the tick positions
 * once, and draw paints them at the current scroll. Ticks run down from the metrics top offset one
 * pixelsPerUnit apart, and every fifth tick is a long tick with a label. setMetrics must be called
 * before draw, since draw uses the tick arrays it fills.
 */
package com.dalmeren.component.textedit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.dalmeren.util.DisplayUtils;

import java.util.ArrayList;

public class TimeRuler {
    private TextPaint labelPaint;
    private Paint majorPaint;
    private Paint minorPaint;

    private float labelXOffset;
    private float labelYOffset;
    private float[] majorTickLines;
    private float[] minorTickLines;
    private TimelineMetrics metrics;

    public TimeRuler() {
        labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextSize(DisplayUtils.dpToPx(14));

        majorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorPaint.setStyle(Paint.Style.FILL);
        majorPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        majorPaint.setColor(Color.parseColor("#666666"));

        minorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorPaint.setStyle(Paint.Style.FILL);
        minorPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        minorPaint.setColor(Color.parseColor("#666666"));

        labelXOffset = DisplayUtils.dpToPx(5);
        labelYOffset = DisplayUtils.dpToPx(10);
    }

    public void setMetrics(TimelineMetrics metrics) {
        this.metrics = metrics;
        ArrayList<Float> majorTickPositions = new ArrayList<>();
        ArrayList<Float> minorTickPositions = new ArrayList<>();
        float y = metrics.getTopOffset();
        int tickIndex = 0;
        // Ticks continue past totalPixels by the top offset plus 10px, so the ruler covers the
        // whole duration.
        while (y < metrics.getTotalWidth()) {
            if (tickIndex % 5 == 0) { // 每5个短刻度添加一个长刻度
                majorTickPositions.add(y);
            } else {
                minorTickPositions.add(y);
            }
            y += metrics.getPixelsPerUnit(); // 每次前进一个刻度间距
            tickIndex++;
        }

        // Packs each tick as four floats (x0, y0, x1, y1) for Canvas.drawLines. Long ticks reach
        // labelOffset and short ticks reach shortTickLength.
        majorTickLines = new float[majorTickPositions.size() * 4];
        int majorTickIndex = 0;
        for (Float position : majorTickPositions) {
            majorTickLines[4 * majorTickIndex] = 0;
            majorTickLines[4 * majorTickIndex + 1] = majorTickPositions.get(majorTickIndex);
            majorTickLines[4 * majorTickIndex + 2] = metrics.getLabelOffset();
            majorTickLines[4 * majorTickIndex + 3] = majorTickPositions.get(majorTickIndex);
            majorTickIndex++;
        }

        minorTickLines = new float[minorTickPositions.size() * 4];
        int minorTickIndex = 0;
        for (Float position : minorTickPositions) {
            minorTickLines[4 * minorTickIndex] = 0;
            minorTickLines[4 * minorTickIndex + 1] = minorTickPositions.get(minorTickIndex);
            minorTickLines[4 * minorTickIndex + 2] = metrics.getShortTickLength();
            minorTickLines[4 * minorTickIndex + 3] = minorTickPositions.get(minorTickIndex);
            minorTickIndex++;
        }
    }

    public void draw(Canvas canvas, float scrollOffset) {
        canvas.save();
        canvas.translate(0, scrollOffset);

        canvas.drawLines(majorTickLines, majorPaint);
        canvas.drawLines(minorTickLines, minorPaint);
        for (int i = 0; i < majorTickLines.length; i += 4) {
            // The label is the long tick's ordinal. Long ticks are five units apart, the same as
            // one second of word placement, so the labels read as seconds.
            String label = "" + i / 4;
            // Places the label just right of the tick end. The 10dp down minus 5dp up puts it 5dp
            // below the tick line.
            canvas.drawText(label, majorTickLines[i + 2] + labelXOffset, majorTickLines[i + 3] - DisplayUtils.dpToPx(5) + labelYOffset, labelPaint);
        }
        canvas.restore();
    }
}
