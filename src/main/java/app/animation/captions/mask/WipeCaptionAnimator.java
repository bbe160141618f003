/*
 * Renders a wipe caption: the text bitmaps are drawn in full, and an overlay copy is drawn on top
 * with everything past the current progress erased. The list form of draw groups the bitmaps into
 * at most two rows (columns when vertical) split at cutIndex. It then stacks those rows with the
 * relocate methods and wipes each row using the share of progress that the cut methods assign to
 * it. The varargs draw applies the same wipe to one bitmap. cutIndex stays -1 unless set, and then
 * all bitmaps stay on one row.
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

public class WipeCaptionAnimator extends CaptionLayout implements CaptionDrawer {

    /**
     * Index of the first bitmap of the second row. The value -1 never matches a loop index, so no
     * split happens.
     */
    public int cutIndex = -1;


    @Override
    public ArrayList<CaptionLine> cut2MultiLinesHorizontal(Canvas canvas,
                                                           ArrayList<Bitmap> bitmaps) {
        ArrayList<Bitmap> mbitmaps = new ArrayList<>();
        ArrayList<CaptionLine> captionLines = new ArrayList<>();
        int allwidth = 0;
        float mStart = 0;
        int width = 0;
        // Bitmaps before cutIndex form the first row, which is closed with the height of its
        // tallest bitmap when i reaches cutIndex. If cutIndex is 0, a zero-width empty row is
        // added first.
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i == cutIndex) {
                RectF bounds;
                float maxheight = 0;
                for (int j = 0; j < mbitmaps.size(); j++) {
                    if (mbitmaps.get(j).getHeight() > maxheight) {
                        maxheight = mbitmaps.get(j).getHeight();
                    }
                }
                bounds = getDrawRect(canvas, width,
                        maxheight);
                captionLines.add(new CaptionLine(mbitmaps, bounds));
                allwidth += width;
                width = 0;
                mbitmaps = new ArrayList<>();
            }

            width += bitmaps.get(i).getWidth();
            mbitmaps.add(bitmaps.get(i));
        }
        // Closes the remaining row. With no bitmaps, nothing is added and the returned list is
        // empty.
        if (width > 0) {
            RectF bounds;
            float maxheight = 0;
            for (int j = 0; j < mbitmaps.size(); j++) {
                if (mbitmaps.get(j).getHeight() > maxheight) {
                    maxheight = mbitmaps.get(j).getHeight();
                }
            }
            bounds = getDrawRect(canvas, width,
                    maxheight);
            captionLines.add(new CaptionLine(mbitmaps, bounds));
            allwidth += width;

        }

        // Each row gets a share of the 0..1 range proportional to its bounds width, which draw
        // passes to getLineProgress. Rows 300 and 200 wide get 0..0.6 and 0.6..1.0.
        for (int i = 0; i < captionLines.size(); i++) {
            captionLines.get(i).start = mStart;
            captionLines.get(i).end = mStart + captionLines.get(i).bounds.width() * 1.0f / allwidth;
            mStart = captionLines.get(i).end;
        }
        return captionLines;
    }

    @Override
    public ArrayList<CaptionLine> cut2MultiLinesVertical(Canvas canvas,
                                                         ArrayList<Bitmap> bitmaps) {
        ArrayList<Bitmap> mbitmaps = new ArrayList<>();
        ArrayList<CaptionLine> captionLines = new ArrayList<>();
        int allheight = 0;
        float mStart = 0;
        int height = 0;
        // Same split as the horizontal case with the axes swapped. Each column's thickness is its
        // widest bitmap and its length is the sum of the heights.
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i == cutIndex) {
                RectF bounds;
                float maxwidth = 0;
                for (int j = 0; j < mbitmaps.size(); j++) {
                    if (mbitmaps.get(j).getWidth() > maxwidth) {
                        maxwidth = mbitmaps.get(j).getWidth();
                    }
                }

                bounds = getDrawRect(canvas,maxwidth,height);
                captionLines.add(new CaptionLine(mbitmaps, bounds));
                allheight += height;
                height = 0;
                mbitmaps = new ArrayList<>();
            }
            height += bitmaps.get(i).getHeight();
            mbitmaps.add(bitmaps.get(i));
        }
        if (height > 0) {
            RectF bounds;
            float maxwidth = 0;
            for (int j = 0; j < mbitmaps.size(); j++) {
                if (mbitmaps.get(j).getWidth() > maxwidth) {
                    maxwidth = mbitmaps.get(j).getWidth();
                }
            }
            bounds = getDrawRect(canvas,maxwidth,height);
            captionLines.add(new CaptionLine(mbitmaps, bounds));
            allheight += height;

        }

        // Progress shares follow each column's bounds height.
        for (int i = 0; i < captionLines.size(); i++) {
            captionLines.get(i).start = mStart;
            captionLines.get(i).end = mStart + captionLines.get(i).bounds.height() * 1.0f / allheight;
            mStart = captionLines.get(i).end;
        }
        return captionLines;
    }

    public WipeCaptionAnimator(long beginTime, long endTime, boolean isVertical, float beginScale, float endScale) {
        super(beginTime, endTime, isVertical, beginScale, endScale);
    }


    @Override
    public BoundsMatrix draw(Canvas canvas, long presentationTimeUs, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> overlayBitmaps) {

        // Both the text and overlay bitmaps are required; without either, nothing is drawn and
        // null is returned.
        if (bitmaps == null || overlayBitmaps == null || bitmaps.isEmpty() || overlayBitmaps.isEmpty()) {
            return null;
        }
        ArrayList<CaptionLine> forelines = cut2MultiLines(canvas, bitmaps);
        relocateLines(canvas,forelines);
        RectF fillRect = drawBitmapLines(canvas, forelines, null);


        // The overlay goes into a separate layer so that the CLEAR rectangles below erase only
        // overlay pixels. This leaves the foreground text already on the canvas intact.
        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(),
                Canvas.ALL_SAVE_FLAG);

        // The overlay bitmaps go through the same cut and relocate steps, so their rows follow the
        // same layout rules as the foreground rows.
        ArrayList<CaptionLine> bglines = cut2MultiLines(canvas, overlayBitmaps);
        relocateLines(canvas,bglines);
        drawBitmapLines(canvas, bglines, null);


        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF dst;
        long presentationTimeMS = presentationTimeUs / 1000;
        RectF bounds;
        for (int i = 0; i < bglines.size(); i++) {
            CaptionLine captionLine = bglines.get(i);
            bounds = captionLine.bounds;
            // Each row's own progress comes from the overall time progress and the row's start-end
            // share.
            float lineProgress = getLineProgress(captionLine, getProgress
                    (presentationTimeMS));
            if (!mIsVertical) {

                // Everything past the wiped fraction is cleared. A 400-pixel-wide row at progress
                // 0.25 keeps its leftmost 100 pixels of overlay; when vertical, the top fraction
                // is kept instead.
                dst = new RectF(bounds.left + bounds.width() * lineProgress, bounds.top,
                        bounds.right, bounds.bottom);
            } else {
                dst = new RectF(bounds.left, bounds.top + bounds.height() * lineProgress, bounds
                        .right, bounds.bottom);
            }
            canvas.drawRect(dst, paint);
        }
        // Merges the layer, with its erased parts, back onto the canvas.
        canvas.restoreToCount(sc);
        return new BoundsMatrix(fillRect,null);
    }



    @Override
    public BoundsMatrix draw(Canvas canvas, long presentationTimeUs, Bitmap... bitmaps) {
        // Expects at least two bitmaps, with the text first and the overlay second.
        Bitmap bitmap = bitmaps[0];
        Bitmap overlayBitmap = bitmaps[1];
        if (bitmap == null || overlayBitmap == null) {
            return null;
        }

        long presentationTimeMS = presentationTimeUs / 1000;
        float progress = getProgress(presentationTimeMS) ;
        // Scale interpolates from begin scale to end scale by progress. WipeAnimation passes 1.0
        // for both, so the scale stays 1.
        float scale =  mBeginScale + ( mEndScale -  mBeginScale) * progress;
        float bitmapWidth = bitmap.getWidth() * scale;
        float bitmapHeight = bitmap.getHeight() * scale;
        Paint bitmapPaint = new Paint();

        Rect src = new Rect(0, 0, bitmap.getWidth(), overlayBitmap.getHeight());
        // Both bitmaps share one destination rectangle, so the overlay sits exactly on the text.
        RectF dst = getDrawRect(canvas, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, src, dst, null);

        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(),
                Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(overlayBitmap, src, dst, null);

        // 设置xfermode
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF clearRect;

        if (!mIsVertical) {

            // Same wipe as the list form, applied to the whole bitmap. For a bitmap 300 wide at
            // progress 0.5, the right 150 pixels of overlay are cleared.
            clearRect = new RectF(dst.left + bitmapWidth * getProgress(presentationTimeMS), dst.top, dst
                    .right, dst.bottom);
        } else {
            clearRect = new RectF(dst.left, dst.top + bitmapHeight * getProgress(presentationTimeMS), dst
                    .right, dst.bottom);
        }
        canvas.drawRect(clearRect, bitmapPaint);
        canvas.restoreToCount(sc);
        return new BoundsMatrix(dst,null);
    }

    @Override
    public void relocateLinesHorizontal(Canvas canvas, ArrayList<CaptionLine> lines) {
        // Spacing is zero, so rows are separated only by the 1.2 factor applied to each row's
        // height when advancing.
        float lineVerticalSpacing = 0f;
        float compHeights = lineVerticalSpacing * (lines.size() - 1);
        for (int i = 0; i < lines.size(); i++) {
            compHeights += lines.get(i).bounds.height();
        }

        float bottoms = 0;
        // Rows alternate edges inside a band scale × 500 wide, centred on the canvas. On a
        // 1080-wide canvas with scale 1 and no offset, even rows start at x = 290 and odd rows end
        // at x = 790.
        float lineWidth = mCaptionOptions.getScale() * 500;
        for (int i = 0; i < lines.size(); i++) {
            CaptionLine line = lines.get(i);
            RectF bounds = line.bounds;
            // Rows are stacked downwards from a top that centres the summed row heights on the
            // canvas middle plus offsetY. Each later row is moved down by 1.2 times the heights of
            // the rows above it.
            float top = canvas.getHeight() / 2 + mCaptionOptions.getOffsetY() - compHeights / 2 +
                    i * lineVerticalSpacing + bottoms;
            float bottom = bounds.height() + top;
            bottoms = bottoms + bounds.height() * 1.2f;
            bounds.top = top;
            bounds.bottom = bottom;

            float width = bounds.width();
            // alternate lines are aligned to the left and right edge
            if (i % 2 == 0) {
                bounds.left = canvas.getWidth() / 2 - lineWidth / 2 + mCaptionOptions.getOffsetX();

                bounds.right = bounds.left + width;
            } else {
                bounds.right = canvas.getWidth() / 2 + lineWidth / 2 + mCaptionOptions.getOffsetX();
                bounds.left = bounds.right - width;
            }

        }
    }

    @Override
    public void relocateLinesVertical(Canvas canvas, ArrayList<CaptionLine> lines) {
        // Columns are placed left to right. The spacing is a thirtieth of the canvas width, 36 for
        // 1080 pixels, and it is added per column index on top of the 1.2 × width advance.
        float lineVerticalSpacing = canvas.getWidth() / 30;
        float compHeights = lineVerticalSpacing * (lines.size() - 1);
        for (int i = 0; i < lines.size(); i++) {
            compHeights += lines.get(i).bounds.width();
        }

        float stats = 0;
        // Columns alternate between bottom and top alignment inside a band scale × 600 tall,
        // centred on the canvas middle plus offsetY. On a 1920-tall canvas with scale 1 and no
        // offset, even columns end at y = 1260 and odd ones start at y = 660.
        float bottoms = mCaptionOptions.getScale() * 600;
        for (int i = 0; i < lines.size(); i++) {
            CaptionLine line = lines.get(i);
            RectF bounds = line.bounds;
            float left = canvas.getWidth() / 2 + mCaptionOptions.getOffsetX() - compHeights / 2 +
                    i * lineVerticalSpacing + stats;
            float bottom = bounds.width() + left;
            stats = stats + bounds.width() * 1.2f;
            bounds.left = left;
            bounds.right = bottom;

            float width = bounds.height();
            // alternate columns are aligned to the bottom and top edge
            if (i % 2 == 0) {
                bounds.bottom = canvas.getHeight() / 2 + bottoms / 2 + mCaptionOptions.getOffsetY();
                bounds.top = bounds.bottom - width;
            } else {
                bounds.top = canvas.getHeight() / 2 - bottoms / 2 + mCaptionOptions.getOffsetY();
                bounds.bottom = bounds.top + width;

            }

        }
    }


}
