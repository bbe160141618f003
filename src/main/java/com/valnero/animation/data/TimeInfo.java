package com.valnero.animation.data;

import app.anim.font.FontLoader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * 计时器: shows the play time as mm:ss. The text is fitted to the height of the draw area, so
 * scaling the item in LogoView scales the text.
 */
public class TimeInfo extends EditInfo {

    public String mText;
    public int mTextSize;
    public String mTextColor = "#FFFFFF";
    public Typeface mTypeface;

    /**
     * text is the template whose width sets the first draw area (e.g. "00:00").
     */
    public TimeInfo(String text, int textSize) {
        mText = text;
        mTextSize = textSize;
        mEditEnable = true;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        // The default area is set only until mInited is true, so user moves and scaling survive
        // later draws.
        if (!mInited || getDrawArea() == null) {
            initDrawArea();
        }
        drawAtArea(canvas, time);
    }

    @Override
    public void drawForCompose(Canvas canvas, long time, float scaleRatio) {
        if (getDrawArea() == null) {
            return;
        }
        canvas.save();
        canvas.scale(scaleRatio, scaleRatio, 0, 0);
        drawAtArea(canvas, time);
        canvas.restore();
    }

    /**
     * Top-left corner, 60 px from both edges, sized to the template text.
     */
    public void initDrawArea() {
        Paint paint = createPaint(mTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float left = 60;
        float top = 60;
        // Height is one line, descent minus ascent, since ascent is negative.
        setDrawArea(new RectF(left, top, left + paint.measureText(mText), top + fm.descent - fm.ascent));
    }

    private void drawAtArea(Canvas canvas, long time) {
        RectF rect = getDrawArea();
        Paint paint = createPaint(mTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 字号随绘制区域高度缩放
        paint.setTextSize(mTextSize * rect.height() / (fm.descent - fm.ascent));
        // Metrics must be read again after resizing, or the baseline below would use the old size.
        fm = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.rotate(getRotateDegree(), rect.centerX(), rect.centerY());
        // Lowering the baseline by half of ascent plus descent centres the glyphs vertically in
        // the area.
        canvas.drawText(formatTime(time), rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
        canvas.restore();
    }

    private Paint createPaint(float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // parseColor throws IllegalArgumentException for a colour string it cannot read, and this
        // runs on every draw.
        paint.setColor(Color.parseColor(mTextColor));
        if (mTypeface != null) {
            paint.setTypeface(mTypeface);
        }
        return paint;
    }

    /**
     * Play time in µs as minutes and seconds, e.g. 83,500,000 gives "01:23".
     */
    public static String formatTime(long timeUs) {
        // Integer division drops the fraction; minutes do not wrap, so 3,600 s gives "60:00".
        long seconds = timeUs / 1000000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    /**
     * An empty path goes back to the default font.
     */
    public void setFontPath(String fontPath) {
        mTypeface = FontLoader.load(fontPath);
    }
}
