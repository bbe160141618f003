/*
 * Fades a caption in while sliding it down into place over the first 400 time units, holds it at
 * full opacity, then fades it out while sliding it further down over the last 400 units before the
 * end time. Both draw overloads divide currentTime by 1000 and compare the result with the
 * inherited mBeginTimeMs and mEndTimeMs. The list overload lays out bitmap rows through the
 * inherited cut2MultiLines, relocateLines and drawBitmapLines. The single-bitmap overload sizes
 * one bitmap with the interpolated scale and places it with getDrawRect. Each overload returns the
 * drawn rectangle wrapped in a BoundsMatrix.
 */
package app.caption.fadeslide;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class FadeSlideAnimator extends CaptionLayout implements CaptionDrawer {

    public FadeSlideAnimator(long beginTimeMs, long endTimeMs, boolean isVertical, float startScale, float endScale) {
        super(beginTimeMs, endTimeMs, isVertical, startScale, endScale);
    }

    /**
     * 绘制多行字幕
     */
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, ArrayList<Bitmap> bitmaps , ArrayList<Bitmap> collapsedBitmaps) {
        // Null is returned only when both lists are null; after this check only bitmaps is used
        // for layout.
        if(bitmaps == null && collapsedBitmaps == null){
            return null;
        }
        // Slide distance in canvas units: a line starts 100 above its resting place and ends 100
        // below it.
        int distance = 100;
        // Brings currentTime into the same unit as the begin and end times it is compared with.
        long relativeTime = currentTime / 1000;

        //先计算当前应该绘制的下降和alpha值
        int offsetY;
        int alpha;
        //显现阶段
        if(relativeTime < mBeginTimeMs + 400){
            // Fade-in: with inTime 100, offsetY is (int)(100*100/400.0) - 100 = 25 - 100 = -75,
            // and alpha is 255*100/400 = 63 in long arithmetic.
            long inTime = relativeTime - mBeginTimeMs;
            offsetY = (int)(distance * 1.0f * inTime / 400.0f) - distance;
            alpha = (int)(255 * inTime / 400);
        }
        else {
            // The fade-out window is the last 400 units before mEndTimeMs.
            long outBeginTime = mEndTimeMs - 400;
            //即将消失或已经消失
            if(relativeTime > outBeginTime){
                // With end 5000 and time 4900, outBeginTime is 4600, so offsetY is
                // (int)(100*300/400.0) = 75 and alpha is 100*255/400 = 63.
                offsetY = (int)(distance * 1.0f * (relativeTime - outBeginTime) / 400.0f);
                alpha = (int)((mEndTimeMs - relativeTime) * 255 / 400);
            }
            //正常显示
            else {
                offsetY = 0;
                alpha = 255;
            }
        }
        // A new Paint is made for each frame; its alpha is applied to every line drawn with it.
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        //开始绘图
        //先将多个bitmap进行拼装，得到一个包含多行的数据结构，以行为单元，包含各行的bitmap列表和该行的rect信息
        ArrayList<CaptionLine> rects = cut2MultiLines(canvas, bitmaps);
        //重新定位各行的位置
        relocateLines(canvas , rects);
        //所有行按当前偏移量上下平移
        for (CaptionLine line : rects) {
            // The shift is added after relocation, so offsetY is measured from each line's
            // laid-out resting position; moving top and bottom together keeps the line height.
            line.bounds.top = line.bounds.top + offsetY;
            line.bounds.bottom = line.bounds.bottom + offsetY;
        }
        // The returned rectangle comes from the already shifted line bounds.
        RectF bounds = drawBitmapLines(canvas , rects , paint);
        BoundsMatrix boundsMatrix = new BoundsMatrix(bounds,null);
        return boundsMatrix;
    }

    /**
     * 绘制图片
     */
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, Bitmap... assets) {
        // Only assets[0] is drawn; any other bitmaps are ignored.
        int distance = 100;
        Bitmap bitmap = assets[0];
        long relativeTime = currentTime / 1000;

        //先进行通用数据准备
        float scale = mBeginScale + (mEndScale - mBeginScale) * getProgress(relativeTime);

        // The scale runs from mBeginScale to mEndScale by getProgress. With both set to 1.0f, as
        // FadeSlideCaptionProvider does, the bitmap keeps its natural size.
        float bmpWidth = bitmap.getWidth() * scale;
        float bmpHeight = bitmap.getHeight() * scale;

        //先计算当前应该绘制的下降和alpha值
        int offsetY;
        int alpha;
        //显现阶段
        if(relativeTime < mBeginTimeMs + 400){
            long inTime = relativeTime - mBeginTimeMs;
            offsetY = (int)(distance * 1.0f * inTime / 400.0f) - distance;
            alpha = (int)(255 * inTime / 400);
        }
        else {
            long outBeginTime = mEndTimeMs - 400;
            //即将消失或已经消失
            if(relativeTime > outBeginTime){
                offsetY = (int)(distance * 1.0f * (relativeTime - outBeginTime) / 400.0f);
                alpha = (int)((mEndTimeMs - relativeTime) * 255 / 400);
            }
            //正常显示
            else {
                alpha = 255;
                offsetY = 0;
            }
        }
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        //开始绘制
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // getDrawRect positions the scaled size on the canvas. The vertical offset is then added
        // to both edges so the height is unchanged.
        RectF bounds = getDrawRect(canvas, bmpWidth, bmpHeight);
        //按当前偏移量上下平移
        bounds.top = bounds.top + offsetY;
        bounds.bottom = bounds.bottom + offsetY;
        // The source rect covers the whole bitmap, so the bitmap is stretched into the shifted
        // bounds.
        canvas.drawBitmap(bitmap, src, bounds , paint);
        BoundsMatrix boundsMatrix = new BoundsMatrix(bounds,null);
        return boundsMatrix;
    }
}
