/*
 * Lays out the caption bitmaps into lines and draws them through the drawBitmapLines overload that
 * takes a float, passing the caption's overall progress computed from currentTime divided by 1000.
 * The bounds it returns are wrapped in a BoundsMatrix.
 */
package app.caption.wordeffect;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 按整体进度绘制多行字幕
 */
public class ProgressLineAnimator extends CaptionLayout implements CaptionDrawer {

    /**
     * Start and end scales are passed as 0; this class's draw never reads them.
     */
    public ProgressLineAnimator(long beginTimeMs, long endTimeMs, boolean isVertical) {
        super(beginTimeMs, endTimeMs, isVertical, 0, 0);
    }

    /**
     * collapsedBitmaps is not used, and bitmaps is not null-checked here, unlike the fade and wipe
     * animators.
     */
    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, ArrayList<Bitmap> bitmaps , ArrayList<Bitmap> collapsedBitmaps) {
        //==========================此处为渲染内容
        ArrayList<CaptionLine> rects = cut2MultiLines(canvas, bitmaps);
        //重新定位各行的位置
        relocateLines(canvas , rects);
        //开始绘图
        RectF bounds = drawBitmapLines(canvas , rects , getProgress(currentTime / 1000));

        // Wraps the rectangle reported by drawBitmapLines with no matrix.
        BoundsMatrix boundsMatrix = new BoundsMatrix(bounds,null);
        return boundsMatrix;
    }
}
