/*
 * Pops words in and out one by one. Each word waits until a start offset chosen by index%5, then
 * fades in while shrinking from 3x to 1x over 0.2 of its progress. It holds at 1x, then fades out
 * while growing back to 3x over another 0.2, finishing at 1 minus its offset. draw lays out the
 * lines and calls the drawBitmapLines overload that takes the word count and currentTime.
 * drawWord, the superclass hook, renders one word from its progress aniPro inside its own saved
 * layer, scaled about its center.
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
 * 逐词弹入
 */
public class ScaleWordAnimator extends CaptionLayout implements CaptionDrawer {
    public ScaleWordAnimator(long beginTimeMs, long endTimeMs, boolean isVertical) {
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
        float scale = 0;
        // Default alpha; every branch below overwrites it.
        float alpha = 1;
        // The scale pivot is the word's center, so the word grows and shrinks in place.
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        // Length of both the pop-in and the fade-out phase, as a share of the word's progress.
        float proportion = 0.2f;

        //按词序错开各词的开始时间
        float temp = 0.0f;
        // Offsets for indexes 0 to 4 are 0.04, 0, 0.16, 0.08 and 0.12, repeating every five words
        // so neighbours start at different times. A negative index gives a negative remainder in
        // Java and falls to default with no offset.
        switch (index%5) {
            case 0:
                temp = 0.04f;
                break;
            case 1:
                temp = 0.0f;
                break;
            case 2:
                temp = 0.16f;
                break;
            case 3:
                temp = 0.08f;
                break;
            case 4:
                temp = 0.120000005f;
                break;
            default:
                break;
        }

        // End of the pop-in phase; for index 2 this is 0.2 + 0.16 = 0.36.
        float phase1 = proportion + temp;
        // Start of the fade-out; for index 2 this is 1 - 0.36 = 0.64, mirroring the start offset.
        float phase2 = 1-phase1;
        // End of the fade-out; for index 2 this is 0.84, so that word is visible from 0.16 to
        // 0.84.
        float phase3 = phase2 + proportion;
        //尚未显示阶段
        if(aniPro<temp){
            // Before its offset the word is hidden, and the return below skips drawing it.
            alpha = 0.0f;
        }
        //文字显现（弹入），alpha由0加到1，scale由3降到1
        else if(aniPro<phase1){
            // Progress into the pop-in phase, from 0 to 0.2.
            float inPro = aniPro-temp;
            alpha = inPro*1/proportion + 0;
            // For index 2 at aniPro 0.26, inPro is 0.1, so alpha is 0.5 and scale is -2*0.5 + 3 =
            // 2.
            scale = -2*inPro/proportion + 3;
        }
        //文字正常显示阶段
        else if(aniPro<phase2){
            // Hold phase at natural size and full opacity.
            alpha = 1.0f;
            scale = 1.0f;
        }
        //文字消失（渐消），alpha由1降为0，scale由1升为3，
        else if(aniPro<phase3){
            // Progress into the fade-out phase, from 0 to 0.2.
            float outPro = aniPro-phase2;
            alpha = outPro*-1/proportion + 1;
            // Halfway through the fade-out, alpha is 0.5 and scale is 2, reaching 3 at phase3.
            scale = 1 + 2*outPro/proportion;
        }
        //消失阶段
        else{
            // After phase3, scale stays at its initial 0 and alpha is 0, so the word is drawn with
            // no visible size.
            alpha = 0.0f;
        }

        // Only the not-yet-started phase skips drawing.
        if(aniPro<temp){
            return;
        }

        //开启新图层
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                new Paint(), Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Scaling inside the saved layer is undone by restoreToCount, so each word's scale stays
        // local.
        canvas.scale(scale,scale,centerX,centerY);
        Paint paint = new Paint();
        paint.setAlpha((int)(alpha*255));
        // The bitmap is drawn into its unscaled bounds; the canvas scale resizes it around the
        // pivot.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, paint);

        //合并图层
        canvas.restoreToCount(saveCount);
    }
}
