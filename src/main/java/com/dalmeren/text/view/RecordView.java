/*
 * Waveform view that redraws from a list of PlaybackProgress bars whenever the data, mode, middle
 * line or highlight setting changes. In SHOW mode the step is the width divided by the bar count.
 * In other modes the step is a fixed 4 dp, and the bars are shifted so the newest one ends at the
 * center line while older bars move off to the left.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalmeren.text.voice.PlaybackProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频波形：每条数据一根竖条，高度为percent(0..100)占控件高度的比例。
 * SHOW模式下所有竖条铺满宽度；录音和播放时竖条定宽，最新的一根落在中线上。
 */
public class RecordView extends View {

    private List<PlaybackProgress> showData = new ArrayList<>();
    private RecordMode mode = RecordMode.SHOW;
    private boolean showMiddleLine = true;
    private boolean showLight = true;

    private float barStep;
    private Paint barPaint, lightPaint, linePaint;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barStep = 4 * getResources().getDisplayMetrics().density;
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.parseColor("#C5CCD9"));
        lightPaint = new Paint(barPaint);
        lightPaint.setColor(Color.parseColor("#2F69FF"));
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FF5191"));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShowData(List<PlaybackProgress> showData) {
        // Keeps the caller's list itself, so later changes to that list appear on the next redraw.
        this.showData = showData;
        invalidate();
    }

    public void setModel(RecordMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void setShowMiddleLine(boolean showMiddleLine) {
        this.showMiddleLine = showMiddleLine;
        invalidate();
    }

    /**
     * 中线左侧(已录/已播)的竖条是否高亮
     */
    public void setShowLight(boolean showLight) {
        this.showLight = showLight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = showData.size();
        float middle = getWidth() / 2f;
        // In SHOW mode with no data, the step falls back to barStep to avoid dividing by zero; the
        // loop draws nothing in that case.
        float step = mode == RecordMode.SHOW && count > 0 ? getWidth() * 1f / count : barStep;
        // For example, width 1000, step 12 and 30 bars give an offset of 500 - 360 = 140, so the
        // last bar spans 488 to 500 and ends at the middle.
        float offset = mode == RecordMode.SHOW ? 0 : middle - step * count;
        for (int i = 0; i < count; i++) {
            float left = offset + step * i;
            float barHeight = (float) (getHeight() * showData.get(i).getPercent() / 100);
            float top = (getHeight() - barHeight) / 2;
            // Bars that start left of the middle use the highlight paint; in SHOW mode these are
            // the bars in the left half.
            Paint paint = showLight && left < middle ? lightPaint : barPaint;
            // Each bar fills the middle half of its step, leaving a quarter-step gap on each side.
            canvas.drawRect(left + step / 4, top, left + step * 3 / 4, top + barHeight, paint);
        }
        if (showMiddleLine) {
            canvas.drawLine(middle, 0, middle, getHeight(), linePaint);
        }
    }
}
