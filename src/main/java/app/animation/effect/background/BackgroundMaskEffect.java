/*
 * Draws a solid rectangle in a parsed colour behind a caption and returns its bounds. The
 * rectangle is sized either to the caption's laid-out lines or to a single bitmap plus padding.
 */
package app.animation.effect.background;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BackgroundMaskEffect extends CaptionLayout implements CaptionDrawer {
    /**
     * Passed to Color.parseColor on each draw, which throws IllegalArgumentException for a string
     * it cannot parse.
     */
    public String color;

    public BackgroundMaskEffect(long beginTime, long endTime, boolean isVertical, String color) {
        super(beginTime, endTime, isVertical, 0.0f, 0.0f);
        this.color = color;
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, ArrayList<Bitmap> fillBitmaps, ArrayList<Bitmap> strokeBitmaps) {
        // Both lists null means nothing to draw and no bounds. Only fillBitmaps is used below.
        if (fillBitmaps == null && strokeBitmaps == null) {
            return null;
        }
        ArrayList<CaptionLayout.CaptionLine> multiLines = cut2MultiLines(canvas, fillBitmaps);
        relocateLines(canvas, multiLines);
        RectF totalRange = getTotalRange(multiLines);
        // Widens the box by a fifth of the first bitmap's width on each side; a 250-wide bitmap
        // adds 50 left and right, and top and bottom stay as laid out.
        float width = fillBitmaps.get(0).getWidth() / 5;
        totalRange.left -= width;
        totalRange.top -= 0.0f;
        totalRange.right += width;
        totalRange.bottom += 0.0f;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(this.color));
        canvas.drawRect(totalRange, paint);
        return new BoundsMatrix(totalRange, null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long time, Bitmap... bitmaps) {
    	Bitmap b = bitmaps[0];
    	// Adds canvas width / 50 to both width and height with int division, 21 on a 1080-wide
    	// canvas; only the first bitmap is read.
    	float w = (b.getWidth() * 1.0f + (canvas.getWidth()/50)), h = (b.getHeight() * 1.0f + (canvas.getWidth()/50));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(this.color));
        RectF rect = this.getDrawRect(canvas, w, h);
        canvas.drawRect(rect, paint);
        return new BoundsMatrix(rect, null);
    }
}
