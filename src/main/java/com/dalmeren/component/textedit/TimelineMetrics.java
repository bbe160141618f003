/*
 * Keeps the shared scale of the timeline. A duration in seconds maps to totalPixels at five tick
 * units per second, and fixed dp sizes set the tick spacing, tick lengths, top offset and box
 * zoom.
 */
package com.dalmeren.component.textedit;

import com.dalmeren.util.DisplayUtils;

public class TimelineMetrics {
    private float duration;
    private float totalPixels;
    private float totalWidth;

    private float pixelsPerUnit = DisplayUtils.dpToPx(12);
    private float labelOffset = DisplayUtils.dpToPx(15);
    private float shortTickLength = DisplayUtils.dpToPx(7);
    private float topOffset = DisplayUtils.dpToPx(100);
    private float zoomRatio = 0.5f;

    public TimelineMetrics(float duration) {
        DisplayUtils.dpToPx(5);
        this.duration = duration;
        // For example, 10 seconds with a 36px unit gives 1800px.
        this.totalPixels = (this.duration * this.pixelsPerUnit) * 5;
        // The ruler extends past the end by the top offset plus 10px.
        totalWidth = totalPixels + topOffset + 10;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getPixelsPerUnit() {
        return pixelsPerUnit;
    }

    public float getLabelOffset() {
        return labelOffset;
    }

    public float getShortTickLength() {
        return shortTickLength;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public float getTotalPixels() {
        return totalPixels;
    }

    public float getDuration() {
        return duration;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }
}
