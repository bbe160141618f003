/*
 * Draws bilingual captions without any time-based effect. The list form of draw splits bitmaps
 * into lines through the inherited cut, relocate and draw helpers, and the varargs form places a
 * single bitmap at its own size.
 */
package app.animation.bilingual;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class BilingualCaptionAnimator extends CaptionLayout implements CaptionDrawer {
    public BilingualCaptionAnimator(long beginTime, long endTime, boolean isVertical, float beginScale, float endScale) {
        super(beginTime, endTime, isVertical,beginScale,endScale);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long presentationTimeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> strokeBitmaps) {
        // Returns null only when both lists are null. The presentation time is unused because
        // nothing animates.
        if (bitmaps == null && strokeBitmaps == null) {
            return null;
        }


        ArrayList<CaptionLine> forelines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas,forelines);
        RectF fillRect = drawBitmapLines(canvas, forelines, null);

        return new BoundsMatrix(fillRect,null);
    }




    @Override
    public BoundsMatrix draw(Canvas canvas, long presentationTimeUs, Bitmap... bitmaps) {
        // Only the first bitmap is used. Scale is fixed at 1, so the destination size equals the
        // bitmap's pixel size.
        Bitmap bitmap = bitmaps[0];

        float scale = 1;
        float bitmapWidth = bitmap.getWidth()*scale ;
        float bitmapHeight = bitmap.getHeight()*scale ;
        Paint paint = null;
        Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        RectF dst = getDrawRect(canvas, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap,src,dst,paint);
        return new BoundsMatrix(dst,null);
    }
}
