/*
 * Reveals a caption progressively. It draws the full caption into an offscreen layer, then erases
 * the part not yet shown with a PorterDuff CLEAR rectangle, working left to right for horizontal
 * text or top to bottom for vertical text. saveLayer confines the erasing to the layer, so pixels
 * already on the canvas beneath stay intact; restoreToCount then composites the layer back. The
 * list overload gives each line its own share of the overall progress through getLineProgress. The
 * single-bitmap overload uses getProgress directly.
 */
package app.caption.wipe;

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

public class LineWipeAnimator extends CaptionLayout implements CaptionDrawer {


    public LineWipeAnimator(long beginTimeMs, long endTimeMs, boolean isVertical, float startScale, float endScale) {
        super(beginTimeMs, endTimeMs, isVertical, startScale, endScale);
    }

    /**
     * 绘制多行字幕
     */
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, ArrayList<Bitmap> bitmaps , ArrayList<Bitmap> collapsedBitmaps) {
        // Null is returned only when both lists are null; only bitmaps is laid out.
        if(bitmaps == null && collapsedBitmaps == null){
            return null;
        }

        //开启新图层
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                new Paint(), Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        //==========================此处为渲染内容
        //先将多个bitmap进行拼装，得到一个包含多行的数据结构，以行为单元，包含各行的bitmap列表和该行的rect信息
        ArrayList<CaptionLine> rects = cut2MultiLines(canvas, bitmaps);
        //重新定位各行的位置
        relocateLines(canvas , rects);
        //开始绘图
        RectF bounds = drawBitmapLines(canvas , rects , null);

        //完成原始字幕的绘制之后，再用清除模式遮住尚未显示的部分
        Paint clearPaint = new Paint();
        // CLEAR makes the covered layer pixels transparent. This works only because drawing goes
        // into the saved layer; without it, the canvas content below would be erased too.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(mode);

        // Converts currentTime into the unit getProgress compares with the begin and end times.
        long relativeTime = currentTime / 1000;
        for (int i = 0; i < rects.size(); i++) {
            CaptionLine line = rects.get(i);
            RectF bound = line.bounds;
            // getLineProgress turns the overall progress into this line's progress. Lines not yet
            // reached clear fully, and finished lines clear nothing.
            float singleProgress = getLineProgress(line , getProgress(relativeTime));
            // For a 400-wide horizontal line at line progress 0.25, the clear rect runs from
            // left+100 to right, leaving the first quarter visible. Vertical text uses height and
            // top the same way.
            canvas.drawRect(!mIsVertical ? new RectF(bound.left + bound.width() * singleProgress, bound.top, bound.right, bound.bottom): new RectF(bound.left, bound.top + bound.height() * singleProgress, bound.right, bound.bottom), clearPaint);
        }
        //合并图层
        canvas.restoreToCount(saveCount);

        // bounds was taken before clearing, so it covers the whole laid-out text and not just the
        // revealed part.
        BoundsMatrix boundsMatrix = new BoundsMatrix(bounds,null);
        return boundsMatrix;
    }

    /**
     * 绘制图片
     */
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, Bitmap... assets) {
        //开启新图层
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                new Paint(), Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        //==========================此处为渲染内容
        Bitmap bitmap = assets[0];
        long relativeTime = currentTime / 1000;
        //先进行通用数据准备
        float scale = mBeginScale + (mEndScale - mBeginScale ) * getProgress(relativeTime);

        // The scale is interpolated by progress; with 1.0f at both ends, as the provider sets, the
        // size stays the bitmap's own.
        float bmpWidth = bitmap.getWidth() * scale;
        float bmpHeight = bitmap.getHeight() * scale;

        //开始绘制
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF bounds = getDrawRect(canvas, bmpWidth, bmpHeight);
        // A null paint draws the bitmap fully opaque; the reveal comes only from the clear below.
        canvas.drawBitmap(bitmap, src, bounds , null);
        //完成原始字幕的绘制之后，再用清除模式遮住尚未显示的部分
        Paint clearPaint = new Paint();
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(mode);
        // At progress 0.6 with bmpWidth 200, the clear rect starts at left+120, so 60 percent of
        // the width stays visible.
        canvas.drawRect(!mIsVertical ? new RectF(bounds.left + bmpWidth * getProgress(relativeTime), bounds.top, bounds.right, bounds.bottom): new RectF(bounds.left, bounds.top + bmpHeight * getProgress(relativeTime), bounds.right, bounds.bottom), clearPaint);

        //合并图层
        canvas.restoreToCount(saveCount);

        // As in the list overload, the returned bounds are the full draw rect.
        BoundsMatrix boundsMatrix = new BoundsMatrix(bounds,null);
        return boundsMatrix;
    }
}
