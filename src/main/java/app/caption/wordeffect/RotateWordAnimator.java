/*
 * Animates a caption word by word with a rotation. draw lays out the lines and calls the
 * drawBitmapLines overload that takes the word count and currentTime. drawWord, a superclass hook,
 * renders one word bitmap from its progress aniPro. A word rotates in from -90 degrees while
 * fading in over progress 0 to 0.2, holds upright until 0.8, then rotates on to 90 degrees while
 * fading out by 1.0. Each word is drawn in its own saved layer, so its rotation and alpha do not
 * affect the other words.
 */
package app.caption.wordeffect;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 逐词旋转效果
 */
public class RotateWordAnimator extends CaptionLayout implements CaptionDrawer {
    public RotateWordAnimator(long beginTimeMs, long endTimeMs, boolean isVertical) {
        super(beginTimeMs, endTimeMs, isVertical, 0, 0);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, ArrayList<Bitmap> bitmaps , ArrayList<Bitmap> collapsedBitmaps) {
        //==========================此处为渲染内容
        ArrayList<CaptionLine> rects = cut2MultiLines(canvas, bitmaps);
        //重新定位各行的位置
        relocateLines(canvas , rects);
        //开始绘图
        RectF bounds = drawBitmapLines(canvas , rects , bitmaps.size() , currentTime , null);

        BoundsMatrix boundsMatrix = new BoundsMatrix(bounds,null);
        return boundsMatrix;
    }

    @Override
    public void drawWord(Canvas canvas ,float aniPro, int index,int wordCount,Bitmap bitmap , RectF bounds){
        //先进行通用数据准备
        float rotate = 0;
        // Default alpha covers the hold phase; every other branch overwrites it.
        float alpha = 1;
        // In-phase length; the out phase also divides by it, since 1 - 0.8 equals 0.2.
        float inTime = 0.2f;
        // Progress at which fading out begins.
        float outTime = 0.8f;

        //文字显现
        if(aniPro<0.0f){
            // Before the word's window opens it stays hidden, and the early return below skips
            // drawing.
            alpha = 0.0f;
        }else if(aniPro<inTime){
            float inPro = aniPro - 0.0f;
            // At aniPro 0.1, alpha is 0.1/0.2 = 0.5.
            alpha = inPro*1/inTime + 0;
            // At aniPro 0.1, rotate is 90*0.5 - 90 = -45 degrees, reaching 0 at 0.2.
            rotate = 90*inPro/inTime + -90;
        }else if(aniPro<outTime){
            // Hold phase: upright and fully opaque.
            alpha = 1.0f;
            rotate = 0;
        }
        //文字消失
        else if(aniPro<1.0f){
            // Progress past the out threshold, from 0 to 0.2.
            float outPro = aniPro - outTime;
            // At aniPro 0.9, outPro is 0.1, so alpha is 1 - 0.5 = 0.5.
            alpha = 1 + outPro*-1/inTime;
            // At aniPro 0.9, rotate is 45 degrees, reaching 90 at 1.0.
            rotate = 0+90*outPro/inTime;
        }else{
            // At or after 1.0, alpha is 0 and rotate stays 0, so the word is drawn invisibly.
            alpha = 0.0f;
        }

        // Only negative progress skips drawing; all other cases reach the layer code.
        if(aniPro<0.0f){
            return;
        }
        //开启新图层

        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                new Paint(), Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        //旋转
        canvas.rotate(rotate,bounds.centerX(),bounds.centerY());

        // The rotation is applied about the word's own center, so the word turns in place.
        Paint paint = new Paint();
        paint.setAlpha((int)(alpha*255));
        // restoreToCount after this draw undoes the rotation, so the next word starts from the
        // untransformed canvas.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, paint);

        //合并图层
        canvas.restoreToCount(saveCount);
    }
}
