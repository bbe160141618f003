/*
 * Fades a caption in and out while sliding it upward. Over the first 400 ms alpha rises as the
 * drawing moves from 100 units below its resting place up to it. Over the last 400 ms alpha falls
 * as it moves up to 100 units above. One draw lays out several line bitmaps; the other draws one
 * bitmap scaled between the begin and end scales.
 */
package app.animation.effect.fade;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

public class FadeEffect extends CaptionLayout implements CaptionDrawer {
    public FadeEffect(long startTimeMillis, long endTimeMillis, boolean vertical, float beginScale, float endScale) {
        super(startTimeMillis, endTimeMillis, vertical, beginScale, endScale);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long posMicros, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> strokeBitmaps) {
        if (bitmaps == null && strokeBitmaps == null) {
            return null;
        }
        int offset = 0;
        int alpha = 0xff;
        long posMillis = posMicros / 1000;
        long timeOffset = 400;
		Paint paint = new Paint();
		
        // Example at begin + 100 ms: alpha is 100 * 255 / 400 = 63 and offset is -25 + 100 = 75.
        // When both windows overlap, as in a span under 800 ms, this fade-in branch wins.
        if (posMillis < this.mBeginTimeMs + timeOffset) {
            alpha = (int) (((posMillis - this.mBeginTimeMs) * 0xff) / timeOffset);
            offset = 100;
            offset = (int) (((-100 * 1.0f) * (posMillis - this.mBeginTimeMs)) / timeOffset) + offset;
        } else if (posMillis > this.mEndTimeMs - timeOffset) {
            alpha = (int) (((this.mEndTimeMs - posMillis) * 0xff) / timeOffset);
            offset = 0;
            offset = (int) (((-100 * 1.0f) * (posMillis - (this.mEndTimeMs - timeOffset))) / timeOffset) + offset;
        }
        paint.setAlpha(alpha);
		
        // Lines are laid out first, then each one's bounds are shifted by offset before drawing.
        ArrayList<CaptionLine> lines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, lines);
        Iterator<CaptionLine> it = lines.iterator();
        while (it.hasNext()) {
            RectF bounds = it.next().bounds;
            bounds.top = offset + bounds.top;
            bounds.bottom = offset + bounds.bottom;
        }
        
        RectF bounds = drawBitmapLines(canvas, lines, paint);
        
        return new BoundsMatrix(bounds, null);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long posMicros, Bitmap... bitmaps) {
    	Bitmap bitmap = bitmaps[0];
        long posMillis = posMicros / 1000;
        float progress = getProgress(posMillis);
        // Linear zoom: begin 1, end 2 and progress 0.5 give 1.5; FadeCaptions passes 1 for both,
        // so the scale stays 1.
        float scale = this.mBeginScale + ((this.mEndScale - this.mBeginScale) * progress);
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        int alpha = 0xff;
        int offset = 0;
        long timeOffset = 400;
        Paint paint = new Paint();
        
        if (posMillis < this.mBeginTimeMs + timeOffset) {
            alpha = (int) (((posMillis - this.mBeginTimeMs) * 0xff) / timeOffset);
            offset = 100;
            offset = (int) (((-100 * 1.0f) * (posMillis - this.mBeginTimeMs)) / timeOffset) + offset;
        } else if (posMillis > this.mEndTimeMs - timeOffset) {
            alpha = (int) (((this.mEndTimeMs - posMillis) * 0xff) / timeOffset);
            offset = 0;
            offset = (int) (((-100 * 1.0f) * (posMillis - (this.mEndTimeMs - timeOffset))) / timeOffset) + offset;
        }
        paint.setAlpha(alpha);
        // The whole bitmap is the source, stretched into the scaled destination rectangle.
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dstRect = getDrawRect(canvas, width, height);
        dstRect.top = offset + dstRect.top;
        dstRect.bottom = offset + dstRect.bottom;
        
        //drawbitmap
        canvas.drawBitmap(bitmap, rect, dstRect, paint);
        
        return new BoundsMatrix(dstRect, null);
    }
}
