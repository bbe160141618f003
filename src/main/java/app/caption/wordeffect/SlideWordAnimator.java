/*
 * Slides words vertically one by one. A word enters from above its place while fading in, holds,
 * then drops below while fading out. Its entry window, exit start and travel distance, in
 * multiples of the word height, depend on index%4. draw lays out the lines and calls the
 * drawBitmapLines overload that takes the word count and currentTime. drawWord, the superclass
 * hook, renders one word from its progress aniPro inside its own saved layer, translated by the
 * computed offset.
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
 * 逐词滑入滑出效果
 */
public class SlideWordAnimator extends CaptionLayout implements CaptionDrawer {
    public SlideWordAnimator(long beginTimeMs, long endTimeMs, boolean isVertical) {
        super(beginTimeMs, endTimeMs, isVertical, 0, 0);
    }


    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> collapsedBitmaps) {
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
    public void drawWord(Canvas canvas,float aniPro, int index,int wordCount,Bitmap bitmap , RectF bounds){
        //先进行通用数据准备
        float alpha = 1.0f;
        // Negative factor: the entry starts above the resting position, here two word heights up.
        float moveInFactor = -2.0f;
        // Positive factor: the exit ends below, here two word heights down.
        float moveOutFactor = 2.0f;
        // Progress at which the word appears.
        float inTime = 0.3f;
        // Progress at which the entry ends.
        float inEndTime = 0.4f;
        // Progress after which the exit begins; the exit always ends at 1.
        float outTime = 0.7f;

        // Index 0 enters 0 to 0.3 from 2h above and leaves 0.8 to 1 to 1h below. Index 1 enters
        // 0.3 to 0.4 from 1h above and leaves 0.7 to 1 to 2h below. Index 2 enters 0.1 to 0.4 from
        // 2h above and leaves 0.8 to 1 to 1h below. Index 3 enters 0 to 0.2 from 1h above and
        // leaves 0.7 to 1 to 2h below. Only a negative index reaches default.
        switch (index%4){
            case 0:
                moveOutFactor = 1.0f;
                outTime = 0.8f;
                inEndTime = 0.3f;
                inTime = 0.0f;
                break;
            case 1:
                moveInFactor = -1.0f;
                break;
            case 2:
                inTime = 0.1f;
                moveOutFactor = 1.0f;
                outTime = 0.8f;
                break;
            case 3:
                inEndTime = 0.2f;
                moveInFactor = -1.0f;
                inTime = 0.0f;
                break;
            default:
                moveOutFactor = 1.0f;
                outTime = 0.0f;
                inEndTime = 0.0f;
                moveInFactor = -1.0f;
                inTime = 0.0f;
                break;
        }
        // Converts the entry factor into pixels from the word's own height; at height 40 and
        // factor -1 this is -40.
        float moveInH = moveInFactor * bounds.height();
        // Exit distance in pixels, measured the same way.
        float moveOutH = moveOutFactor * bounds.height();
        //尚未到显现时间，不绘制
        if(aniPro < inTime){
            // Before its appearance time the word is not drawn at all.
            return;
        }
        // Every branch below assigns deltaY before it is used.
        float deltaY;
        //文字显现，alpha由0加到1，位移由moveInH移动到原位置
        if(aniPro < inEndTime){
            // Progress into the entry window.
            float inTimePro = aniPro - inTime;
            // Entry window length; for index 1 this is 0.4 - 0.3 = 0.1.
            float lineTotal = inEndTime - inTime;
            alpha = inTimePro * 1 / lineTotal + 0;
            // For index 1 at height 40 and aniPro 0.35, alpha is 0.5 and deltaY is 40*0.5 - 40 =
            // -20, moving linearly from moveInH to 0.
            deltaY = (0 - moveInH) * inTimePro / lineTotal + moveInH;
        }
        //文字消失状态，alpha由1降为0，位移由原位置移动到moveOutH
        else if(aniPro > outTime){
            // Progress into the exit window.
            float outTimePro = aniPro - outTime;
            // Exit window length; with outTime 0.7 this is 0.3.
            float lineTotal = 1 - outTime;
            alpha = 1 + outTimePro * -1 / lineTotal;
            // For index 1 at height 40 and aniPro 0.85, alpha is 1 - 0.15/0.3 = 0.5 and deltaY is
            // 80*0.5 = 40.
            deltaY = (moveOutH - 0) * outTimePro / lineTotal + 0;
        }
        //文字正常显示状态
        else{
            // Hold phase: alpha keeps its initial 1.0 and the word sits in place.
            deltaY = 0;
        }
        //开启新图层
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                new Paint(), Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        //位移
        canvas.translate(0,deltaY);
        // restoreToCount after the draw undoes the translation, so each word's offset stays local.
        Paint paint = new Paint();
        paint.setAlpha((int)(alpha*255));
        // The bitmap is drawn at its laid-out bounds; the translation moves it vertically.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, paint);

        //合并图层
        canvas.restoreToCount(saveCount);
    }
}
