/*
 * Lays out and draws a caption built from one bitmap per character or character group, either in
 * horizontal rows or in vertical columns chosen by mIsVertical. cut2MultiLines splits mText at
 * newlines and pairs each character slot with the next bitmap in order. It wraps each line at 90%
 * of the canvas extent, positions every wrapped line through the gravity and offsets of the
 * CaptionOptions, and gives each line a slice of the 0..1 progress range in proportion to its
 * length. relocateLines can then restack those lines around the canvas centre by align index,
 * rewriting their bounds in place. Three drawBitmapLines overloads render the result: a
 * progressive reveal that fades in one bitmap at a time, a time-driven per-word pass through a
 * callback or drawWord, and a plain draw with one shared Paint. setText and setCaptionOptions must
 * be called before layout, and the bitmap list must match the text character for character.
 */
package app.animation.effect;

import app.caption.animation.flip.WordRenderCallback;
import app.anim.TimedEffect;
import app.anim.font.FontLoader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.captions.CaptionOptions;

import java.util.ArrayList;

/**
 * Timing comes from TimedEffect through the constructor and getProgress; everything else here is
 * geometry on the bitmaps it is handed.
 */
public class CaptionLayout extends TimedEffect {
    /**
     * Chooses rows (false) or columns (true) in every layout, draw and relocate method that
     * branches on it.
     */
    public boolean mIsVertical;
    public float mBeginScale;
    public float mEndScale;
    /**
     * Newlines in this text decide where forced line breaks go; the characters decide how many
     * bitmaps each line consumes.
     */
    public String mText;
    /**
     * Read by getDrawRect and both relocate methods; if it is null, those calls throw a
     * NullPointerException.
     */
    public CaptionOptions mCaptionOptions;

    public CaptionLayout(){

    }

    /**
     * beginTime and endTime go straight to TimedEffect; the orientation and the two scales are
     * only stored here.
     */
    public CaptionLayout(long beginTime, long endTime, boolean isVertical, float beginScale, float endScale){
        super(beginTime, endTime);

        mIsVertical = isVertical;
        mBeginScale = beginScale;
        mEndScale = endScale;
    }



    /**
     * Must be set before cut2MultiLines, which calls split on it and would throw on null.
     */
    public void setText(String text){
        mText = text;
    }

    /**
     * Maps the whole caption's progress onto one bitmap's own slot [words/count, (words+1)/count]
     * and rescales it to 0..1. With count 4 and words 1, the slot is 0.25..0.5, so progress 0.375
     * returns 0.5, progress 0.2 returns 0 and progress 0.6 returns 1.
     */
    private float getWordProgress(int words, int count, float progress){
        float begin = words * 1.0f / count;
        float end = (words + 1) * 1.0f / count;

        if(progress <= begin){
            return 0f;
        } else if(progress >= end){
            return 1f;
        } else {
            return (progress - begin) / (end - begin);
        }
    }

    /**
     * Entry point for layout; the returned lines already carry bounds and start/end timing and can
     * be passed to relocateLines or drawn directly.
     */
    public  ArrayList<CaptionLine> cut2MultiLines(Canvas canvas, ArrayList<Bitmap> bitmaps){
        if(!mIsVertical) {
            return cut2MultiLinesHorizontal(canvas, bitmaps);
        } else {
            return cut2MultiLinesVertical(canvas, bitmaps);
        }
    }

    /**
     * Builds rows in two passes: first it groups bitmaps by the newline-separated source lines,
     * then it wraps each group when the accumulated width would pass the limit. A final pass
     * assigns timing by width.
     */
    public  ArrayList<CaptionLine> cut2MultiLinesHorizontal(Canvas canvas, ArrayList<Bitmap> bitmaps){
        // Wrapping leaves 10% of the canvas width unused; with a 1080-wide canvas, a row may hold
        // at most 972 pixels of bitmaps.
        float limitWidth = canvas.getWidth() * 9 / 10.0f;
        ArrayList<ArrayList<Bitmap>> lines = new ArrayList<ArrayList<Bitmap>>();

        String[] strs = mText.split("\n");

        if(strs!=null){
            // bitmapIndex keeps counting across source lines, because the bitmap list is one flat
            // sequence for the whole text without newline entries.
            int bitmapIndex = 0;
            for(int line = 0;line<strs.length;line++){
                ArrayList<Bitmap> lineBitmaps = new ArrayList<Bitmap>();
                for(int i=0;i<strs[line].length();i++){
                    // a narrow char is grouped with the following one into a single bitmap
                    if(!FontLoader.isWideChar(strs[line].charAt(i))){
                        i++;
                    }
                    // A pair of narrow characters takes one slot here, so "ab" uses one bitmap and
                    // "a" alone also uses one. The bitmap list must be built the same way, or get
                    // throws IndexOutOfBoundsException.
                    lineBitmaps.add(bitmaps.get(bitmapIndex));
                    bitmapIndex++;
                }
                lines.add(lineBitmaps);
            }
        } else {
            lines.add(bitmaps);
        }

        ArrayList<CaptionLine> linesArray = new ArrayList<CaptionLine>();

        // Sum of the widths of all emitted rows; it is the denominator that turns each row's width
        // into its share of the timeline.
        float totalWidth = 0;
        for(int k=0;k<lines.size();k++){
            ArrayList<Bitmap> lineBitmaps = lines.get(k);
            ArrayList<Bitmap> tmpLines = new ArrayList<Bitmap>();
            float currentWidth = 0;
            for(int j=0;j<lineBitmaps.size();j++){
                // The check runs before the bitmap is added, so a row is closed just before the
                // bitmap that would push it past limitWidth, and that bitmap starts the next row.
                if(lineBitmaps.get(j).getWidth() + currentWidth > limitWidth){
                    // The row's height is that of its tallest bitmap, so shorter glyphs get
                    // vertical room, which the drawing code later uses to centre or stretch them.
                    float height = 0;
                    for(int i=0;i<tmpLines.size();i++){
                        if(tmpLines.get(i).getHeight() > height){
                            height = tmpLines.get(i).getHeight();
                        }
                    }
                    RectF range = getDrawRect(canvas, currentWidth, height);
                    linesArray.add(new CaptionLine(tmpLines, range));
                    totalWidth += currentWidth;
                    currentWidth = 0;
                    tmpLines = new ArrayList<Bitmap>();
                }

                currentWidth += lineBitmaps.get(j).getWidth();
                tmpLines.add(lineBitmaps.get(j));
            }
            // Flushes the last partial row of each source line; an empty source line never adds to
            // currentWidth, so it produces no row.
            if(currentWidth > 0){
                float height = 0;
                for(int i=0;i<tmpLines.size();i++){
                    if(tmpLines.get(i).getHeight() > height){
                        height = tmpLines.get(i).getHeight();
                    }
                }
                RectF range = getDrawRect(canvas, currentWidth, height);
                linesArray.add(new CaptionLine(tmpLines, range));
                totalWidth += currentWidth;
            }
        }
        float currentTime = 0;
        for(int i=0;i<linesArray.size();i++){
            linesArray.get(i).start = currentTime;
            // Each row covers a slice of 0..1 proportional to its width. Rows 300 and 100 wide get
            // 0..0.75 and 0.75..1, so the slices are contiguous and end at 1.
            linesArray.get(i).end = currentTime + linesArray.get(i).bounds.width() * 1.0f / totalWidth;
            currentTime = linesArray.get(i).end;
        }

        return linesArray;
    }

    /**
     * Column counterpart of the horizontal layout: it wraps on height against 90% of the canvas
     * height, and each column is as wide as its widest bitmap.
     */
    public  ArrayList<CaptionLine> cut2MultiLinesVertical(Canvas canvas, ArrayList<Bitmap> bitmaps){
        float limitHeight = canvas.getHeight() * 9 / 10.0f;
        ArrayList<ArrayList<Bitmap>> lines = new ArrayList<ArrayList<Bitmap>>();

        String[] strs = mText.split("\n");

        if(strs!=null){
            int bitmapIndex = 0;
            for(int line = 0;line<strs.length;line++){
                ArrayList<Bitmap> lineBitmaps = new ArrayList<Bitmap>();
                for(int i=0;i<strs[line].length();i++){
                    // Each character here takes its own bitmap; unlike the horizontal layout,
                    // narrow characters are not paired.
                    lineBitmaps.add(bitmaps.get(bitmapIndex));
                    bitmapIndex++;
                }
                lines.add(lineBitmaps);
            }
        } else {
            lines.add(bitmaps);
        }

        ArrayList<CaptionLine> linesArray = new ArrayList<CaptionLine>();

        float totalHeight = 0;
        for(int k = 0;k<lines.size();k++){
            ArrayList<Bitmap> lineBitmaps = lines.get(k);
            ArrayList<Bitmap> tmpLines = new ArrayList<Bitmap>();
            float currentHeight = 0;
            for(int j=0;j<lineBitmaps.size();j++){
                // A column is closed just before the bitmap whose height would exceed limitHeight.
                if(lineBitmaps.get(j).getHeight() + currentHeight > limitHeight){
                    float width = 0;
                    for(int i=0;i<tmpLines.size();i++){
                        if(tmpLines.get(i).getWidth() > width){
                            width = tmpLines.get(i).getWidth();
                        }
                    }
                    RectF range = getDrawRect(canvas, width, currentHeight);
                    linesArray.add(new CaptionLine(tmpLines, range));
                    totalHeight += currentHeight;
                    currentHeight = 0;
                    tmpLines = new ArrayList<Bitmap>();
                }

                currentHeight += lineBitmaps.get(j).getHeight();
                tmpLines.add(lineBitmaps.get(j));
            }
            if(currentHeight > 0){
                float width = 0;
                for(int i=0;i<tmpLines.size();i++){
                    if(tmpLines.get(i).getWidth() > width){
                        width = tmpLines.get(i).getWidth();
                    }
                }

                RectF range = getDrawRect(canvas, width, currentHeight);
                linesArray.add(new CaptionLine(tmpLines, range));
                totalHeight += currentHeight;
            }
            // This timing pass runs inside the loop over source lines, so it is recomputed after
            // each one; the pass after the last source line uses the full totalHeight and sets the
            // final values.
            float currentTime = 0;
            for(int i=0;i<linesArray.size();i++){
                linesArray.get(i).start = currentTime;
                // Each column's share is its height over the summed height. Columns 600 and 200
                // tall get 0..0.75 and 0.75..1.
                linesArray.get(i).end = currentTime + linesArray.get(i).bounds.height() * 1.0f / totalHeight;
                currentTime = linesArray.get(i).end;
            }
        }


        return linesArray;
    }

    /**
     * Places a width by height box on the canvas from the layout gravity bit flags plus the
     * configured offsets; the returned RectF becomes a CaptionLine's bounds.
     */
    public  RectF getDrawRect(Canvas canvas, float width, float height){
        float left = 0.0f;
        float right = 0.0f;
        float top = 0.0f;
        float bottom = 0.0f;

        // The X flags are tested left, then centre, then right, and the first set bit wins. If
        // none is set, left and right stay 0, so the box is pinned to x = 0 with zero width.
        if((mCaptionOptions.getLayoutGravity() & CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_LEFT) > 0){
            left = mCaptionOptions.getOffsetX();
            right = left + width;
        } else if((mCaptionOptions.getLayoutGravity() & CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER) > 0){
            // canvas.getWidth()/2 is integer division. With width 1080, offsetX 0 and a 200-wide
            // box, left is 440 and right is 640.
            left = canvas.getWidth()/2 + mCaptionOptions.getOffsetX() - width/2.0f;
            right = canvas.getWidth()/2 + mCaptionOptions.getOffsetX() + width/2.0f;
        }  else if((mCaptionOptions.getLayoutGravity() & CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_RIGHT) > 0){
            // Right alignment measures from the canvas's right edge, so a negative offsetX moves
            // the box inward.
            right = canvas.getWidth() + mCaptionOptions.getOffsetX();
            left = right - width;
        }

        // Vertical placement follows the same first-match order (top, centre, bottom); with no Y
        // flag set, top and bottom stay 0.
        if((mCaptionOptions.getLayoutGravity() & CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_TOP) > 0){
            top = mCaptionOptions.getOffsetY();
            bottom = top + height;
        } else if((mCaptionOptions.getLayoutGravity() & CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER) > 0){
            top = canvas.getHeight()/2 + mCaptionOptions.getOffsetY() - height/2.0f;
            bottom = canvas.getHeight()/2 + mCaptionOptions.getOffsetY() + height/2.0f;
        } else if((mCaptionOptions.getLayoutGravity() & CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_BOTTOM) > 0){
            bottom = canvas.getHeight() + mCaptionOptions.getOffsetY();
            top = bottom - height;
        }

        RectF rect = new RectF(left, top, right, bottom);
        return rect;

    }

    /**
     * Converts overall progress into progress within one line's [start, end] slice, clamped to 0
     * before it and 1 after it.
     */
    public float getLineProgress(CaptionLine line, float progress){
        if(progress > line.end){
            return 1.0f;
        }
        if(progress < line.start){
            return 0.0f;
        }

        // For a line spanning 0.75..1, progress 0.875 gives 0.5.
        return (progress - line.start) * 1.0f / (line.end - line.start);
    }



    /**
     * Progressive reveal: bitmaps appear one after another in reading order across all lines.
     * Those already passed are drawn opaque, the current one fades in, and later ones are skipped.
     * The returned rectangle is the union of all line bounds.
     */
    public  RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> lines, float progress){
        float left = 0, top = 0, right = 0, bottom = 0;

        // count is the total number of bitmaps across lines; each one gets an equal 1/count share
        // of progress, regardless of its width.
        int count = 0;
        for(int k=0;k<lines.size();k++){
            count += lines.get(k).bitmaps.size();
        }

        // p is how many bitmaps are at least partly visible. With count 4 and progress 0.375, p =
        // ceil(1.5) = 2. Progress 0 gives p = 0, so nothing is drawn.
        int p = (int)Math.ceil(count*1.0f * progress);
        int index = 0;
        for(int j=0;j<lines.size();j++){
            RectF range = lines.get(j).bounds;

            if(j == 0){
                left = range.left;
                top = range.top;
                right = range.right;
                bottom = range.bottom;
            } else {
                left = (range.left < left ? range.left : left);
                top = (range.top < top ? range.top : top);
                right = (range.right > right ? range.right : right);
                bottom = (range.bottom > bottom ? range.bottom : bottom);
            }
            ArrayList<Bitmap> bm = lines.get(j).bitmaps;
            if(!mIsVertical){
                float xOffset = range.left;
                for(int i=0;i<bm.size();i++){
                    Rect src = new Rect(0, 0, bm.get(i).getWidth(), bm.get(i).getHeight());// 图片大小
                    float xOffset2 = xOffset + bm.get(i).getWidth();
                    // index runs across line boundaries, so it matches the global bitmap order
                    // that getWordProgress and p use.
                    if(index < p - 1){
                        // In rows, each bitmap keeps its own width but is stretched to the full
                        // line height from range.top to range.bottom.
                        canvas.drawBitmap(bm.get(i), src, new RectF(xOffset, range.top, xOffset2, range.bottom ), null);
                    } else if(index == p - 1){
                        Paint mPaint = new Paint();
                        // Alpha for the bitmap being revealed. In the p = 2 example, index 1 gets
                        // getWordProgress(1, 4, 0.375) = 0.5, which is alpha 127. At progress 1,
                        // the last bitmap reaches 255.
                        int b = (int)(getWordProgress(index, count, progress)*255);

                        mPaint.setAlpha(b);
                        canvas.drawBitmap(bm.get(i), src, new RectF(xOffset, range.top, xOffset2, range.bottom ), mPaint);
                    }
                    xOffset += bm.get(i).getWidth();
                    index++;
                }
            } else {
                float yOffset = range.top;
                for(int i=0;i<bm.size();i++){
                    Rect src = new Rect(0, 0, bm.get(i).getWidth(), bm.get(i).getHeight());// 图片大小
                    float yOffset2 = yOffset + bm.get(i).getHeight();
                    if(index < p - 1){
                        // In columns, each bitmap keeps its natural size and is centred
                        // horizontally within the column's width.
                        canvas.drawBitmap(bm.get(i), src, new RectF(range.left + (range.width()-bm.get(i).getWidth())/2.0f, yOffset, range.left + (range.width()+bm.get(i).getWidth())/2.0f, yOffset2 ), null);
                    } else if(index == p - 1){
                        Paint mPaint = new Paint();
                        float wordProgress = getWordProgress(index, count, progress);
                        mPaint.setAlpha((int)(wordProgress * 255));

                        canvas.drawBitmap(bm.get(i), src, new RectF(range.left + (range.width()-bm.get(i).getWidth())/2.0f, yOffset, range.left + (range.width()+bm.get(i).getWidth())/2.0f, yOffset2 ), mPaint);
                    }
                    yOffset += bm.get(i).getHeight();
                    index++;
                }
            }
        }
        // With an empty list, this is (0, 0, 0, 0).
        return new RectF(left, top, right, bottom);
    }

    /**
     * Time-driven variant that draws nothing itself: each bitmap goes to the callback or to
     * drawWord with its running index, charCount and target rectangle.
     */
    public  RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> lines, int charCount, long time, WordRenderer callback){
        float left = 0, top = 0, right = 0, bottom = 0;
        // time/1000 is long integer division, so any remainder below 1000 is dropped before
        // getProgress sees it.
        float progress = getProgress(time/1000);
        int index = 0;

        for(int j=0;j<lines.size();j++){

            RectF range = lines.get(j).bounds;

            if(j == 0){
                left = range.left;
                top = range.top;
                right = range.right;
                bottom = range.bottom;
            } else {
                left = (range.left < left ? range.left : left);
                top = (range.top < top ? range.top : top);
                right = (range.right > right ? range.right : right);
                bottom = (range.bottom > bottom ? range.bottom : bottom);
            }
            ArrayList<Bitmap> bm = lines.get(j).bitmaps;
            if(!mIsVertical){
                float xOffset = range.left;
                for(int i=0;i<bm.size();i++){
                    float xOffset2 = xOffset + bm.get(i).getWidth();

                    // A non-null callback is cast to WordRenderCallback, so it must implement that
                    // type as well as WordRenderer, or the cast throws ClassCastException.
                    if(callback != null) {
                        ((WordRenderCallback) callback).render(canvas, progress, index, charCount, bm.get(i), new RectF(xOffset, range.top, xOffset2, range.bottom));
                    } else {
                        // The fallback drawWord draws nothing here, so without a callback this
                        // pass only computes the union rectangle.
                        drawWord(canvas, progress, index, charCount, bm.get(i), new RectF(xOffset, range.top, xOffset2, range.bottom));
                    }

                    xOffset += bm.get(i).getWidth();
                    index++;
                }
            } else {
                float yOffset = range.top;
                for(int i=0;i<bm.size();i++){

                    float yOffset2 = yOffset + bm.get(i).getHeight();
                    // In columns, the callback gets a rectangle the full width of the column,
                    // while drawWord gets one centred at the bitmap's own width.
                    if(callback != null) {
                        ((WordRenderCallback) callback).render(canvas, progress, index, charCount, bm.get(i), new RectF(range.left, yOffset, range.right, yOffset2));
                    } else {
                        drawWord(canvas, progress, index, charCount, bm.get(i), new RectF(range.left + (range.width()-bm.get(i).getWidth())/2.0f, yOffset, range.left + (range.width()+bm.get(i).getWidth())/2.0f, yOffset2));
                    }


                    yOffset += bm.get(i).getHeight();
                    index++;
                }
            }
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Per-bitmap hook for the time-driven pass. It receives the caption progress, the bitmap's
     * global index, the caller's charCount and the destination rectangle.
     */
    public void drawWord(Canvas canvas, float progress, int index, int charCount, Bitmap word, RectF bounds){
         // 实现绘制单个单词object
    }


    /**
     * Has no members. The time-driven drawBitmapLines needs its argument to also be a
     * WordRenderCallback.
     */
    public interface WordRenderer{
    }


    /**
     * Computes the same union of line bounds that the drawing methods return, without drawing; an
     * empty list gives (0, 0, 0, 0).
     */
    public  RectF getTotalRange(ArrayList<CaptionLine> lines){
        float left = 0, top = 0, right = 0, bottom = 0;

        for(int j=0;j<lines.size();j++){
            RectF range = lines.get(j).bounds;

            if(j == 0){
                left = range.left;
                top = range.top;
                right = range.right;
                bottom = range.bottom;
            } else {
                left = (range.left < left ? range.left : left);
                top = (range.top < top ? range.top : top);
                right = (range.right > right ? range.right : right);
                bottom = (range.bottom > bottom ? range.bottom : bottom);
            }
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Draws every bitmap of every line at once with the supplied Paint, dispatching by
     * orientation, and returns the union of line bounds.
     */
    public  RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> lines, Paint mPaint){
        if(!mIsVertical){
            return drawBitmapLinesHorizontal(canvas, lines, mPaint);
        } else {
            return drawBitmapLinesVertical(canvas, lines, mPaint);
        }
    }

    /**
     * Rows are drawn left to right from each line's left edge, at each bitmap's natural size.
     */
    public  RectF drawBitmapLinesHorizontal(Canvas canvas, ArrayList<CaptionLine> lines, Paint mPaint){
        float left = 0, top = 0, right = 0, bottom = 0;
        for(int j=0;j<lines.size();j++){
            RectF range = lines.get(j).bounds;

            if(j == 0){
                left = range.left;
                top = range.top;
                right = range.right;
                bottom = range.bottom;
            } else {
                left = (range.left < left ? range.left : left);
                top = (range.top < top ? range.top : top);
                right = (range.right > right ? range.right : right);
                bottom = (range.bottom > bottom ? range.bottom : bottom);
            }
            ArrayList<Bitmap> bm = lines.get(j).bitmaps;
            float xOffset = range.left;
            for(int i=0;i<bm.size();i++){
                Rect src = new Rect(0, 0, bm.get(i).getWidth(), bm.get(i).getHeight());// 图片大小
                float xOffset2 = xOffset + bm.get(i).getWidth();

                // Unlike the progressive overload, which stretches bitmaps to the line height,
                // this one centres each bitmap vertically in the line.
                float yOffset = range.top + (range.height()-bm.get(i).getHeight())/2.0f;
                float yOffset2 = yOffset + bm.get(i).getHeight();
                canvas.drawBitmap(bm.get(i), src, new RectF(xOffset, yOffset, xOffset2, yOffset2 ), mPaint);
                xOffset += bm.get(i).getWidth();
            }
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Columns are drawn top to bottom from each line's top, with each bitmap at natural size and
     * centred horizontally.
     */
    public  RectF drawBitmapLinesVertical(Canvas canvas, ArrayList<CaptionLine> lines, Paint mPaint){
        float left = 0, top = 0, right = 0, bottom = 0;
        for(int j=0;j<lines.size();j++){
            RectF range = lines.get(j).bounds;

            if(j == 0){
                left = range.left;
                top = range.top;
                right = range.right;
                bottom = range.bottom;
            } else {
                left = (range.left < left ? range.left : left);
                top = (range.top < top ? range.top : top);
                right = (range.right > right ? range.right : right);
                bottom = (range.bottom > bottom ? range.bottom : bottom);
            }

            ArrayList<Bitmap> bm = lines.get(j).bitmaps;
            float yOffset = range.top;
            for(int i=0;i<bm.size();i++){
                Rect src = new Rect(0, 0, bm.get(i).getWidth(), bm.get(i).getHeight());// 图片大小
                float yOffset2 = yOffset + bm.get(i).getHeight();

                float xOffset = range.left + (range.width()-bm.get(i).getWidth())/2.0f;
                float xOffset2 = xOffset + bm.get(i).getWidth();
                canvas.drawBitmap(bm.get(i), src, new RectF(xOffset, yOffset, xOffset2, yOffset2 ), mPaint);
                yOffset += bm.get(i).getHeight();
            }
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Replaces the gravity-based positions from cut2MultiLines with a block stacked around the
     * canvas centre plus offsets. It mutates each CaptionLine's bounds in place and leaves start
     * and end unchanged.
     */
    public void relocateLines(Canvas canvas, ArrayList<CaptionLine> lines){
        if(!mIsVertical){
            relocateLinesHorizontal(canvas, lines);
        } else {
            relocateLinesVertical(canvas, lines);
        }
    }

    public  void relocateLinesHorizontal(Canvas canvas, ArrayList<CaptionLine> lines){
        // Starts at 0, because multiplying by 0.0f zeroes the line count, so only the summed line
        // heights enter totalHeight.
        float totalHeight = 0.0f * (lines.size() - 1);

        float maxWidth = 0;

        // One pass gathers the summed height used for vertical placement and the widest line used
        // for left and right alignment.
        for(int i=0;i<lines.size();i++){
            totalHeight += lines.get(i).bounds.height();
            // `maxWidth` tracks the widest line, which sets the shared
            // box used for left and right alignment.
            if(lines.get(i).bounds.width() > maxWidth){
                maxWidth = lines.get(i).bounds.width();
            }
        }

        float offset = 0;

        for(int j = 0; j<lines.size();j++){
            RectF bounds = lines.get(j).bounds;
            // The first row's top sits half the summed height above the centre, and each later row
            // is pushed down by offset. With two 100-tall rows on a 1920-tall canvas, the tops are
            // 860 and 980.
            float top = canvas.getHeight()/2 + mCaptionOptions.getOffsetY() - totalHeight/2.0f + 0.0f * j + offset;
            float bottom = top + bounds.height();

            // Rows advance by 1.2 times the previous row's height, which leaves a gap of 20% of
            // that height between them.
            offset += bounds.height() * 1.2f;

            bounds.top = top;
            bounds.bottom = bottom;

            float width = bounds.width();

            // Align index 0 left-aligns every row to a box as wide as the widest row, centred on
            // the canvas. With maxWidth 800 on a 1080-wide canvas, every left edge is 140. Index 1
            // centres each row on its own (a 500-wide row starts at 290). Index 2 right-aligns to
            // that box's right edge at 940. Any other index keeps the horizontal position from
            // getDrawRect.
            if(mCaptionOptions.getCaptionAlignIndex() == 0){
                bounds.left = canvas.getWidth()/2 + mCaptionOptions.getOffsetX() - maxWidth/2.0f;
                bounds.right = bounds.left + width;
            } else if(mCaptionOptions.getCaptionAlignIndex() == 1){
                bounds.left = canvas.getWidth()/2 + mCaptionOptions.getOffsetX() - width/2.0f;
                bounds.right = bounds.left + width;
            } else if(mCaptionOptions.getCaptionAlignIndex() == 2){
                bounds.right = canvas.getWidth()/2 + mCaptionOptions.getOffsetX() + maxWidth/2.0f;
                bounds.left = bounds.right - width;
            }
        }
    }

    /**
     * Column counterpart: columns are placed left to right around the horizontal centre, and the
     * align index governs their vertical alignment.
     */
    public  void relocateLinesVertical(Canvas canvas, ArrayList<CaptionLine> lines){
        float totalWidth = 0.0f * (lines.size() - 1);

        float maxHeight = 0;

        for(int i=0;i<lines.size();i++){
            totalWidth += lines.get(i).bounds.width();

            if(lines.get(i).bounds.height() > maxHeight){
                maxHeight = lines.get(i).bounds.height();
            }

        }

        float offset = 0;

        for(int j = 0; j<lines.size();j++){
            RectF bounds = lines.get(j).bounds;

            // The first column starts half the summed width left of centre plus offsetX. Each
            // later column moves right by 1.2 times the previous column's width.
            float left = canvas.getWidth()/2 + mCaptionOptions.getOffsetX() - totalWidth/2.0f + 0.0f * j + offset;
            float right = left + bounds.width();

            offset += bounds.width() * 1.2f;

            bounds.left = left;
            bounds.right = right;

            float height = bounds.height();

            // Index 0 aligns column tops to a box as tall as the tallest column, 1 centres each
            // column, and 2 aligns bottoms. Other values keep the vertical position from
            // getDrawRect.
            if(mCaptionOptions.getCaptionAlignIndex() == 0){
                bounds.top = canvas.getHeight()/2 + mCaptionOptions.getOffsetY() - maxHeight/2.0f;
                bounds.bottom = bounds.top + height;
            } else if(mCaptionOptions.getCaptionAlignIndex() == 1){
                bounds.top = canvas.getHeight()/2 + mCaptionOptions.getOffsetY() - height/2.0f;
                bounds.bottom = bounds.top + height;
            } else if(mCaptionOptions.getCaptionAlignIndex() == 2){
                bounds.bottom = canvas.getHeight()/2 + mCaptionOptions.getOffsetY() + maxHeight/2.0f;
                bounds.top = bounds.bottom - height;
            }

        }
    }



    /**
     * An inner, non-static class, so each instance is tied to the CaptionLayout that created it.
     */
    public class CaptionLine{
        /**
         * start and end are fractions of overall progress in 0..1, set by cut2MultiLines and read
         * by getLineProgress.
         */
        public float start;
        public float end;
        /**
         * Bitmaps in drawing order: left to right for rows, top to bottom for columns.
         */
        public ArrayList<Bitmap> bitmaps;
        /**
         * The on-canvas rectangle the drawing methods lay bitmaps into; relocateLines changes it
         * in place.
         */
        public RectF bounds;

        public CaptionLine(ArrayList<Bitmap> bitmaps, RectF bounds){
            this.bitmaps = bitmaps;
            this.bounds = bounds;
        }
    }



    /**
     * Must be called before cut2MultiLines or relocateLines, both of which read the gravity,
     * offsets and align index from it.
     */
    public void setCaptionOptions(CaptionOptions captionOptions){
        mCaptionOptions = captionOptions;
    }
}
