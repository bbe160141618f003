/*
 * Draws karaoke-style captions. The plain text is drawn in full. The highlight text is drawn into
 * an offscreen layer, and everything past the current progress is cleared from that layer, so the
 * highlight covers a growing leading part. Horizontal text is revealed from the left and vertical
 * text from the top. The varargs overload handles one plain and highlight bitmap pair. The list
 * overload splits both lists into lines and gives each line its own progress.
 */
package app.animation.captions.mask;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class MaskRevealAnimator extends CaptionLayout implements CaptionDrawer {

    public MaskRevealAnimator(long beginTimeMs, long endTimeMs, boolean isVertical, float mBeginScale, float mEndScale) {
        super(beginTimeMs, endTimeMs, isVertical, mBeginScale, mEndScale);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, Bitmap... bitmaps) {
        // At least two bitmaps must be passed; with fewer, indexing [1] throws
        // ArrayIndexOutOfBoundsException.
        Bitmap bitmap = bitmaps[0];
        Bitmap bitmapKaraoke = bitmaps[1];

        if (bitmap == null || bitmapKaraoke == null) {
            return null;
        }
        long timeMs = timeUs / 1000L;
        float progress = getProgress(timeMs);
        float scale = mBeginScale + (mEndScale - mBeginScale) * progress;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;

        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmapKaraoke.getHeight());
        RectF dstRect = getDrawRect(canvas, w, h);
        // The plain text goes straight onto the canvas, outside the layer, so the CLEAR below
        // cannot erase it.
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        // The layer isolates the highlight; CLEAR inside it removes highlight pixels only, leaving
        // the plain text underneath visible.
        int oldSaveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmapKaraoke, srcRect, dstRect, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF removeRect;

        if (!mIsVertical) {
            // For example, with w = 200 and progress 0.25, clearing starts 50 units from the left,
            // so the left quarter stays highlighted.
            removeRect = new RectF(dstRect.left + w * progress, dstRect.top, dstRect.right, dstRect.bottom);
        } else {
            // Vertical text reveals top-down: the top h*progress of the highlight survives.
            removeRect = new RectF(dstRect.left, dstRect.top + h * progress, dstRect.right, dstRect.bottom);
        }
        canvas.drawRect(removeRect, paint);
        // Restoring composites the partly cleared highlight layer over the plain text.
        canvas.restoreToCount(oldSaveCount);
        return new BoundsMatrix(dstRect, null);
    }

    // create a bitmap list only contains normal text (bitmaps)
    // and a bitmap list only contains sweep text (highlight, bitmapsOverLay)
    // use the sample animation
    // just draw with multiple bitmaps
    @Override
    public BoundsMatrix draw(Canvas canvas, long timeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> bitmapsOverLay) {
        // If either list is null or empty, nothing is drawn and null is returned.
        if (bitmaps == null || bitmapsOverLay == null || bitmaps.isEmpty() || bitmapsOverLay.isEmpty()) {
            return null;
        }

        ArrayList<CaptionLine> lines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas, lines);
        // These bounds come from the plain lines and are the bounds returned at the end.
        RectF bounds = drawBitmapLines(canvas, lines, null);

        int oldSaveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);
        // The highlight list is cut and placed the same way, so each highlight line lines up with
        // its plain line.
        ArrayList<CaptionLine> linesKaraoke = cut2MultiLines(canvas, bitmapsOverLay);
        relocateLines(canvas, linesKaraoke);
        drawBitmapLines(canvas, linesKaraoke, null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        long timeMs = timeUs / 1000L;
        for (int i = 0; i < linesKaraoke.size(); i++) {
            CaptionLine line = linesKaraoke.get(i);
            RectF rect = line.bounds;
            // The overall progress is passed through getLineProgress for each line, so lines can
            // fill at different rates.
            float progress = getLineProgress(line, getProgress(timeMs));
            RectF removeRect;
            if (!mIsVertical) {
                removeRect = new RectF(rect.left + rect.width() * progress, rect.top, rect.right, rect.bottom);
            } else {
                removeRect = new RectF(rect.left, rect.top + rect.height() * progress, rect.right, rect.bottom);
            }
            canvas.drawRect(removeRect, paint);
        }
        // The clears above affect only this layer; restoring blends the remaining highlight over
        // the plain lines.
        canvas.restoreToCount(oldSaveCount);
        return new BoundsMatrix(bounds, null);
    }

}
