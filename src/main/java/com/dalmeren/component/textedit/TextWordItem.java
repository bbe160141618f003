/*
 * Holds one subtitle's on-screen block: its pill-shaped text box, a round drag handle, a delete
 * icon and a merge icon shown between it and the previous block. bindMetrics must run before
 * drawing or hit testing, because moveTo builds every rectangle from the shared TimelineMetrics.
 * moveTo writes the new start time back into the Subtitle and moves all the rectangles with it.
 * Rectangles are in content coordinates, and draw and drawLink apply the caller's scroll offset.
 */
package com.dalmeren.component.textedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

public class TextWordItem {
    private TextPaint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Subtitle word;
    private Context context;

    private int screenWidth;
    private TimelineMetrics metrics;
    private RectF linkBounds;
    private RectF deleteBounds;
    private String text;
    private Subtitle source;

    public TextWordItem(Context context, Subtitle word) {
        this.context = context;
        this.source = word;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.word = word;
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(TypefaceLoader.loadTypeface(this.word.getTypeface()));
        textPaint.setTextSize(DisplayUtils.spToPx(14));
        textPaint.setColor(Color.parseColor(this.word.getColor()));

        strokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(Color.parseColor("#666666"));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textInset = DisplayUtils.dpToPx(17);
        handleInset = DisplayUtils.dpToPx(15);
        mergeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.text_hebing_ico);
        deleteIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.delete);
    }

    public void bindMetrics(TimelineMetrics metrics) {
        this.metrics = metrics;
        // Positions the block first so that bounds exists before the text width is measured.
        moveTo(this.word.getStartTimeMs() / 1000.0f);
        float maxWidth = bounds.width() - textInset;
        // Fits the text into the box width minus the left inset. When not all of it fits, it is
        // cut short and "..." is added.
        int res = textPaint.breakText(word.getText(), 0,
                word.getText().length(),
                true, maxWidth, null);
        if (res < word.getText().length() && res > 0) {
            text = word.getText().toString().substring(0, res - 1);
            text += "...";
        } else {
            text = word.getText().toString();
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
    }

    /**
     * Sets the start from seconds while keeping the subtitle's length, if it has an end time above
     * zero. Then it recomputes every rectangle and gradient, since their y positions depend on the
     * time.
     */
    public void moveTo(float timeSec) {
        long duration = -1;
        if (this.word.getEndTimeMs() > 0) {
            duration = this.word.getEndTimeMs() - this.word.getStartTimeMs();
        }
        this.word.setStartTimeMs((int) (timeSec * 1000));
        if (duration != -1) {
            this.word.setEndTimeMs(this.word.getStartTimeMs() + duration);
        }
        // 根据开始时间计算文字块位置
        float timeConfigCount = 5f; // 这个常量用于设置时间标尺显示的比例
        // Five ruler ticks make one second, so the box height is half a second of timeline. With
        // pixelsPerUnit 36, one second is 180px and the box is 90px tall.
        float wordLength = metrics.getZoomRatio() * metrics.getPixelsPerUnit() * timeConfigCount;
        // Centers the box on its start-time position. For example, with topOffset 300 at 2
        // seconds, the top is 300 + 360 - 45 = 615.
        float top = metrics.getTopOffset() + timeSec * metrics.getPixelsPerUnit() * timeConfigCount - wordLength / 2;
        float left = metrics.getLabelOffset() * 3;
        float right = screenWidth - DisplayUtils.dpToPx(80);

        float dw = DisplayUtils.dpToPx(20);
        float dh = DisplayUtils.dpToPx(20);
        // The delete icon is a 20dp square sitting 10px above the box and 30px in from its right
        // edge.
        deleteBounds = new RectF(right - dw - 15 - 15f, top - dh - 10f, right - 15 - 15f, top - 10f);
        bounds = new RectF(left, top, right, top + wordLength);

        if (source.getGradientColors() != null && source.isGradient()) {
            // Gradient shaders use absolute y values, so they are rebuilt on every move to stay
            // lined up with the box.
            LinearGradient linearGradient = new LinearGradient(0f, top, 0f, top + wordLength,
                    Color.parseColor(source.getGradientColors()[0]),
                    Color.parseColor(source.getGradientColors()[1]),
                    Shader.TileMode.REPEAT);
            textPaint.setShader(linearGradient);
        }

        // 计算拖拽块的尺寸和位置
        int dragHandleSize = DisplayUtils.dpToPx(21);
        // The handle is a 21dp square, vertically centered on the box, whose right edge is
        // handleInset from the screen edge.
        dotBounds = new RectF(screenWidth - handleInset - dragHandleSize,
                bounds.top + (bounds.height() - dragHandleSize) / 2,
                screenWidth - handleInset,
                bounds.top + (bounds.height() + dragHandleSize) / 2);

        if (source.getGradientColors() != null && source.isGradient()) {
            LinearGradient linearGradient = new LinearGradient(0f, dotBounds.top, 0f, this.bounds.bottom,
                    Color.parseColor(source.getGradientColors()[0]),
                    Color.parseColor(source.getGradientColors()[1]),
                    Shader.TileMode.REPEAT);
            fillPaint.setShader(linearGradient);
        }
    }

    private int textInset;
    private int handleInset;
    private RectF bounds;
    private RectF dotBounds;
    private Bitmap mergeIcon;
    private Bitmap deleteIcon;

    public void draw(Canvas canvas, float scrollOffset) {
        canvas.save();
        canvas.translate(0, scrollOffset);

        // 绘制拖拽块（圆点）
        if (word.isSelect()) {
            // A selected word shows a handle filled in its own color, and an unselected one shows
            // a white outline.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.parseColor(word.getColor()));
        } else {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(Color.WHITE);
        }
        canvas.drawCircle(dotBounds.centerX(), dotBounds.centerY(), dotBounds.height() / 2, fillPaint);
        canvas.drawBitmap(deleteIcon, new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight()), deleteBounds, null);
        // 绘制字符背景矩形
        canvas.drawRoundRect(bounds, bounds.height() / 2, this.bounds.height() / 2, strokePaint);
        canvas.drawLine(bounds.left - 30, bounds.centerY(), bounds.left, bounds.centerY(), strokePaint);
        // 绘制文字
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Moves the baseline by half the font's top and bottom extents so the glyphs sit
        // vertically centered in the box.
        float baseline = bounds.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        canvas.drawText(text, bounds.left + textInset, baseline, textPaint);
        canvas.restore();
    }

    public Subtitle getWord() {
        return word;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Places the merge icon halfway between this box and the previous one, centered on the
     * connector x. It stores linkBounds there, so link hits only work after a draw.
     */
    public void drawLink(Canvas canvas, TextWordItem last, float scrollOffset) {
        canvas.save();
        canvas.translate(0, scrollOffset);
        float margin = (bounds.centerY() + last.getBounds().centerY()) / 2;
        float left = (bounds.right + 30) - 30;
        float right = (bounds.right + 30) + 30;
        linkBounds = new RectF(left, margin - 30, right, margin + 30);
        canvas.drawBitmap(mergeIcon, new Rect(0, 0, mergeIcon.getWidth(), mergeIcon.getHeight()), linkBounds, null);
        canvas.restore();
    }

    /**
     * Checks in a fixed order and returns 1 for the box, 2 for the handle, 4 for the merge icon, 5
     * for the delete icon, or -1 for no hit.
     */
    public int hitTest(float x, float y, float offset) {
        if (bounds.contains(x, y - offset)) {
            return 1;
        } else if (dotBounds.contains(x, y - offset)) {
            return 2;
        } else if (linkBounds != null && linkBounds.contains(x, y - offset)) {
            return 4;
        } else if (deleteBounds != null && deleteBounds.contains(x, y - offset)) {
            return 5;
        }
        return -1;
    }

    public float timeAt(float mDistance) {
        // Adds a pixel distance to the current start, converted at pixelsPerUnit * 5 pixels per
        // second. For example, 90px at 180px per second adds 0.5 seconds.
        return word.getStartTimeMs() / 1000.0f + mDistance / (metrics.getPixelsPerUnit() * 5f);
    }
}
