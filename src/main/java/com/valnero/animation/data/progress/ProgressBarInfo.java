/*
 * Draws a progress bar over the video: a pink played line, a translucent white unplayed line and a
 * slider bitmap at the share of mTotalTimeUs reached by the given time. create decodes the slider
 * for a style and sizes it at 36 dp. The first draw lays the area out from the canvas size, and
 * drawForCompose reuses that same area scaled by scaleRatio. Until setTotalTimeUs gets a positive
 * total, the slider stays at the left end.
 */
package com.valnero.animation.data.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.R;
import com.valnero.animation.data.EditInfo;

/**
 * 进度条: a bar over the video whose slider icon moves from the left end (start of the video) to
 * the right end (its total time). The style picks the slider icon.
 */
public class ProgressBarInfo extends EditInfo {

    /**
     * Slider icons of the styles 1 to 11 offered by the progress bar panel.
     */
    public static final int[] SLIDER_ICONS = {
            R.drawable.slider_xiaoyazi, R.drawable.slider_aixin, R.drawable.slider_dunpai,
            R.drawable.slider_ma, R.drawable.slider_red_circle, R.drawable.slider_shandian,
            R.drawable.slider_xingxing, R.drawable.slider_bofang, R.drawable.slider_jinshu,
            R.drawable.slider_shizhong, R.drawable.slider_yinfu
    };

    /**
     * Decoded slider icon; when null, only the two lines are drawn.
     */
    public Bitmap mSlider;
    /**
     * Total length in the same unit as the time passed to draw; zero or negative pins progress to
     * 0.
     */
    public long mTotalTimeUs;
    /**
     * Height of the draw area in pixels, which is also the slider's width and height.
     */
    public int mIconSize;

    public ProgressBarInfo(Bitmap slider, int iconSize) {
        mSlider = slider;
        mIconSize = iconSize;
    }

    /**
     * Returns null for a style outside 1 to 11.
     */
    public static ProgressBarInfo create(Context context, int type) {
        if (type < 1 || type > SLIDER_ICONS.length) {
            return null;
        }
        // Styles are 1-based, so style 1 takes SLIDER_ICONS[0].
        Bitmap slider = BitmapFactory.decodeResource(context.getResources(), SLIDER_ICONS[type - 1]);
        // 36 dp in pixels, for example 108 px at density 3.
        return new ProgressBarInfo(slider, (int) (36 * context.getResources().getDisplayMetrics().density));
    }

    public void setTotalTimeUs(long totalTimeUs) {
        mTotalTimeUs = totalTimeUs;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        // The area is laid out only once, or again if it is null; drawForCompose draws nothing
        // until this has run.
        if (!mInited || getDrawArea() == null) {
            initDrawArea(canvas);
        }
        drawAtArea(canvas, time);
    }

    @Override
    public void drawForCompose(Canvas canvas, long time, float scaleRatio) {
        if (getDrawArea() == null) {
            return;
        }
        canvas.save();
        // Scales about the origin, so the area, kept in preview pixels, lands at the matching
        // place on the larger output canvas.
        canvas.scale(scaleRatio, scaleRatio, 0, 0);
        drawAtArea(canvas, time);
        canvas.restore();
    }

    /**
     * Across the canvas 60 px above the bottom, 60 px from each side.
     */
    public void initDrawArea(Canvas canvas) {
        // For a 1080 x 1920 canvas and a 108 px icon, bottom is 1860 and the area is (60, 1752,
        // 1020, 1860).
        float bottom = canvas.getHeight() - 60;
        setDrawArea(new RectF(60, bottom - mIconSize, canvas.getWidth() - 60, bottom));
    }

    /**
     * Share of the total time played, kept within 0 and 1.
     */
    private float getProgress(long timeUs) {
        if (mTotalTimeUs <= 0) {
            return 0;
        }
        // For example, 3,000,000 of 6,000,000 gives 0.5, a negative time gives 0 and a time past
        // the end gives 1.
        return Math.max(0, Math.min(1, timeUs * 1.0f / mTotalTimeUs));
    }

    private void drawAtArea(Canvas canvas, long time) {
        RectF rect = getDrawArea();
        float size = rect.height();
        // The ends are inset by half the icon, so the slider never sticks out of the area; with
        // the area above, startX is 114 and endX is 966.
        float startX = rect.left + size / 2;
        float endX = rect.right - size / 2;
        // At progress 0.5 this gives 114 + 852 × 0.5 = 540.
        float sliderX = startX + (endX - startX) * getProgress(time);
        canvas.save();
        // Rotates about the area's centre; save and restore keep the rotation from reaching later
        // drawing.
        canvas.rotate(getRotateDegree(), rect.centerX(), rect.centerY());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(size / 6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#80FFFFFF"));
        // The unplayed part is drawn first, so the pink played part and then the slider are
        // painted over the round caps where they meet.
        canvas.drawLine(sliderX, rect.centerY(), endX, rect.centerY(), paint);
        paint.setColor(Color.parseColor("#FD4274"));
        canvas.drawLine(startX, rect.centerY(), sliderX, rect.centerY(), paint);
        if (mSlider != null) {
            // The whole bitmap is scaled into a square of the area's height centred on sliderX.
            canvas.drawBitmap(mSlider, new Rect(0, 0, mSlider.getWidth(), mSlider.getHeight()),
                    new RectF(sliderX - size / 2, rect.top, sliderX + size / 2, rect.bottom), null);
        }
        canvas.restore();
    }
}
