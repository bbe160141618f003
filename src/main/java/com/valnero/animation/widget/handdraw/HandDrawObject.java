/*
 * Turns one HandDrawInfo into an element that draws itself on a Canvas over time. The static
 * factory picks the subclass from the info's runtime type. The constructor converts the info's
 * millisecond window into microsecond appear and disappear times. A caller sets the draw area,
 * then calls init to build the final bitmap or the zigzag gesture path for the current animation
 * type. onDraw(Canvas, long) then maps a frame time to a 0..1 progress and dispatches to the
 * drawing routine for that type. Subclasses supply the bitmap, gradual drawing and area-change
 * handling through hooks that are empty here.
 */
package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class HandDrawObject implements Comparable<HandDrawObject> {

    public static final int STANDARD_SIZE = 600;
    /**
     * Upper limit in microseconds on the appear animation: 700000 is 0.7 s. It is static and
     * mutable, so a change affects every instance.
     */
    public static int mMaxAnimationDurationUs = 700000;

    /**
     * Set through setDrawArea. It must be set before init for the draw-directly types and before
     * any drawing, because those read it without a null check.
     */
    public RectF mDrawArea;

    /**
     * Built by createFinalBitmap in subclasses. While it is null, every non-gradual draw routine
     * returns without drawing.
     */
    public Bitmap mFinalBitmap;
    public Context mContext;
    public HandGesture mHandGesture;
    public HandDrawInfo mHandDrawInfo;

    /**
     * Timeline in microseconds: the element fades or moves in from mAppearBeginTimeUs to
     * mAppearEndTimeUs, stays fully shown until mDisappearTimeUs, and is hidden after that.
     */
    public long mAppearBeginTimeUs; // 开始出现动画
    public long mAppearEndTimeUs; // 出现动画结束，接下来一直保持完全显示的状态
    public long mDisappearTimeUs; // 消失的

    /**
     * Output buffers for PathMeasure.getPosTan. They are allocated in init and reused on every
     * frame.
     */
    public float[] mPos;
    public float[] mTan;

    /**
     * Zigzag path in area-local coordinates that the gesture follows in the draw-directly
     * animations.
     */
    public Path mDrawDirectPath;

    public HandDrawObject(Context context, HandDrawInfo info, HandGesture gesture) {
        mContext = context;
        mHandGesture = gesture;
        mHandDrawInfo = info;
        parseHandDrawInfo();
    }


    /**
     * The SVG type is checked first, then text, then picture. Any other info, including a plain
     * HandDrawInfo, gives null.
     */
    public static HandDrawObject createHandDrawObject(Context context, HandDrawInfo info, HandGesture gesture) {
        HandDrawObject obj = null;

        if (info instanceof SvgHandDrawInfo) {
            obj = new SvgHandDrawObject(context, (SvgHandDrawInfo)info, gesture);
        } else if (info instanceof TextHandDrawInfo) {
            obj = new TextHandDrawObject(context, (TextHandDrawInfo)info, gesture);
        } else if (info instanceof PicHandDrawInfo) {
            obj = new PicHandDrawObject(context, (PicHandDrawInfo)info, gesture);
        }
        return obj;
    }

    @Override
    public int compareTo(HandDrawObject o) {
        return Long.compare(mAppearBeginTimeUs, o.mAppearBeginTimeUs);
    }

    public void onAreaChange() {
        // override it
    }

    /**
     * The appear phase takes two thirds of the window, capped at mMaxAnimationDurationUs. Begin
     * 1000 ms with duration 3000 gives 1,000,000 to 4,000,000 µs; two thirds is 2,000,000, which
     * is capped to 700,000, so the appear phase ends at 1,700,000. A 600 ms window gives 400,000
     * µs instead.
     */
    public void onTimeRangeChange() {
        long startUs = mHandDrawInfo.getBeginTime() * 1000L;
        long endUs = (mHandDrawInfo.getBeginTime() + mHandDrawInfo.getDuration()) * 1000L;
        mAppearBeginTimeUs = startUs;
        long tryDuration = (endUs - startUs) * 2 / 3;
        long duration;
        if (tryDuration > mMaxAnimationDurationUs) {
            duration = mMaxAnimationDurationUs;
        } else {
            duration = tryDuration;
        }
        mAppearEndTimeUs = startUs + duration;
        mDisappearTimeUs = endUs;
    }

    /**
     * Same timing computation as onTimeRangeChange, run once from the constructor.
     */
    public void parseHandDrawInfo() {
        long startUs = mHandDrawInfo.getBeginTime() * 1000L;
        long endUs = (mHandDrawInfo.getBeginTime() + mHandDrawInfo.getDuration()) * 1000L;
        mAppearBeginTimeUs = startUs;
        long tryDuration = (endUs - startUs) * 2 / 3;
        long duration;
        if (tryDuration > mMaxAnimationDurationUs) {
            duration = mMaxAnimationDurationUs;
        } else {
            duration = tryDuration;
        }
        mAppearEndTimeUs = startUs + duration;
        mDisappearTimeUs = endUs;
    }

    public void createFinalBitmap() {

    }

    /**
     * Must run after the draw area is set. The bitmap-based types build only the final bitmap, and
     * the draw-directly types also build the zigzag path from mDrawArea. Every other type,
     * TYPE_NONE included, goes to drawGraduallyInit.
     */
    public void init() {
        mPos = new float[2];
        mTan = new float[2];
        GestureAnimationType type = mHandDrawInfo.getGestureAnimationType();
        if (type == GestureAnimationType.APPEAR_DIRECTLY
                || type == GestureAnimationType.MOVE_LEFT_2_RIGHT
                || type == GestureAnimationType.MOVE_TOP_2_BOTTOM
                || type == GestureAnimationType.MOVE_BOTTOM_2_TOP
                || type == GestureAnimationType.MOVE_RIGHT_2_LEFT) {
            createFinalBitmap();

        } else if (type == GestureAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM) {
            createFinalBitmap();
            createDirectDrawPathTop2Bottom();
        } else if (type == GestureAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT) {
            createFinalBitmap();
            createDirectDrawPathLeft2Right();
        } else {
            drawGraduallyInit();
        }
    }

    public void drawGraduallyInit() {

    }

    public boolean isDeletable() {
        return false;
    }

    /**
     * Ramps linearly from 0 to 1 over the appear phase, holds at 1 until disappear, and returns 0
     * outside the window. With appear 1,000,000 to 1,700,000, time 1,350,000 gives 0.5. When the
     * appear phase has zero length, the first branch catches every time up to its start and the
     * second never runs, so no division by zero occurs.
     */
    public float getDrawProgress(long timeUs) {
        if (timeUs <= mAppearBeginTimeUs) {
            return 0;
        } else if (timeUs < mAppearEndTimeUs) {
            return (float) (timeUs - mAppearBeginTimeUs) / (mAppearEndTimeUs - mAppearBeginTimeUs);
        } else if (timeUs < mDisappearTimeUs) {
            return 1f;
        } else {
            return 0;
        }
    }

    /**
     * The object keeps the caller's RectF, while the info gets its own copy. onAreaChange then
     * lets the subclass react.
     */
    public void setDrawArea(RectF drawArea) {
        mDrawArea = drawArea;
        mHandDrawInfo.setDrawArea(new RectF(drawArea.left, drawArea.top, drawArea.right, drawArea.bottom));
        onAreaChange();
    }

    /**
     * Moves the area and keeps its size. mDrawArea is replaced first, so the next line reads the
     * size from the new rect, which is the same size.
     */
    public void setDrawPos(float left, float top){
        mDrawArea = new RectF(left, top, left + mDrawArea.width(), top + mDrawArea.height());
        mHandDrawInfo.setDrawArea(new RectF(left, top, left + mDrawArea.width(), top + mDrawArea.height()));
        onAreaChange();
    }

    public RectF getDrawArea() {
        return mDrawArea;
    }

    /**
     * Re-runs init so that the bitmap and path match the new type.
     */
    public void setGestureAnimationType(GestureAnimationType type) {
        mHandDrawInfo.setGestureAnimationType(type);
        init();
    }

    public GestureAnimationType getGestureAnimationType() {
        return mHandDrawInfo.getGestureAnimationType();
    }

    public void setHandGesture(HandGesture gesture) {
        mHandGesture = gesture;
    }

    public int getRotateDegree() {
        return mHandDrawInfo.getRotateDegree();
    }

    public void setRotateDegree(int rotateDegree) {
        mHandDrawInfo.setRotateDegree(rotateDegree);
    }

    public boolean isSelected(){
        return mHandDrawInfo.isSelected();
    }

    public void setSelected(boolean b){
        mHandDrawInfo.setSelected(b);
    }

    public HandDrawInfo getHandDrawInfo(){
        return mHandDrawInfo;
    }

    public void onDraw(Canvas canvas, long timeUs) {
        onDraw(canvas, getDrawProgress(timeUs));
    }

    /**
     * Types not listed here, TYPE_NONE included, are drawn with the gradual routine.
     */
    public void onDraw(Canvas canvas, float progress) {

        GestureAnimationType type = mHandDrawInfo.getGestureAnimationType();

        if (type == GestureAnimationType.APPEAR_DIRECTLY) {
            onDrawAppearDirectly(canvas, progress);
        } else if (type == GestureAnimationType.MOVE_LEFT_2_RIGHT) {
            onDrawMoveLeft2Right(canvas, progress);
        } else if (type == GestureAnimationType.MOVE_TOP_2_BOTTOM) {
            onDrawMoveTop2Bottom(canvas, progress);
        } else if (type == GestureAnimationType.MOVE_BOTTOM_2_TOP) {
            onDrawMoveBottom2Top(canvas, progress);
        } else if (type == GestureAnimationType.MOVE_RIGHT_2_LEFT) {
            onDrawMoveRight2Left(canvas, progress);
        } else if (type == GestureAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM) {
            onDrawDirectlyTop2Bottom(canvas, progress);
        } else if (type == GestureAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT) {
            onDrawDirectlyLeft2Right(canvas, progress);
        } else {
            onDrawGradually(canvas, progress);
        }
    }

    /**
     * Fades in through alpha: progress 0.5 gives alpha 127. The bitmap is drawn at its own pixel
     * size with its top-left corner at the area's top-left; it is not scaled to the area.
     */
    public void onDrawAppearDirectly(Canvas canvas, float progress) {
        if (mFinalBitmap == null) {
            return;
        }
        if (progress == 0) {
            return;
        }
        canvas.save();

        Matrix matrix = new Matrix();
        matrix.postTranslate(mDrawArea.left, mDrawArea.top);
        canvas.concat(matrix);

        Paint paint = new Paint();
        paint.setAlpha((int)(progress * 255));
        canvas.drawBitmap(mFinalBitmap, 0, 0, paint);

        canvas.restore();
    }

    public void onDrawGradually(Canvas canvas, float progress) {
        // override it
    }

    /**
     * Draws the bitmap scaled into the draw area shifted by (offsetX, offsetY). Rotation is
     * applied as -degree about the area centre and then +degree about the shifted centre, inside
     * nested saves that both restores undo. The gesture is then drawn at the shifted centre under
     * a -degree rotation about the area centre, and only while progress is below 1. A progress of
     * 0, which includes every time after disappear, draws nothing.
     */
    public void onDrawMove(Canvas canvas, float progress, float offsetX, float offsetY) {
        if (mFinalBitmap == null) {
            return;
        }
        if (progress == 0) {
            return;
        }

        canvas.save();

        Matrix matrix = new Matrix();
        matrix.postRotate(-getRotateDegree(), mDrawArea.centerX(), mDrawArea.centerY());
        canvas.concat(matrix);
        // 手势必须要追随图片的方向。
        // 现在采用的方式是在图片的中心先旋转移动画布，画要移动的图片。再把画要绘制的手势是直接按照普通位置画，所以要提前把画布旋转回去
        canvas.save();

        canvas.rotate(getRotateDegree(), mDrawArea.centerX() + offsetX, mDrawArea.centerY() + offsetY);

        canvas.drawBitmap(mFinalBitmap,
                new Rect(0, 0, mFinalBitmap.getWidth(), mFinalBitmap.getHeight()),
                new RectF(mDrawArea.left + offsetX, mDrawArea.top + offsetY,
                        mDrawArea.right + offsetX, mDrawArea.bottom + offsetY), null);
        canvas.restore();
        canvas.restore();
        // 手势必须要追随图片的方向。这里把画布再旋转回去
        canvas.save();
        matrix = new Matrix();
        matrix.postRotate(-getRotateDegree(), mDrawArea.centerX(), mDrawArea.centerY());
        canvas.concat(matrix);

        if (progress < 1 && mHandGesture != null) {
            mHandGesture.draw(canvas, (int)(mDrawArea.centerX() + offsetX), (int)(mDrawArea.centerY() + offsetY), 1f);
        }

        canvas.restore();
    }

    public void onDrawMoveLeft2Right(Canvas canvas, float progress) {
        // Starts with the area's right edge at x = 0, fully off the left side. For right = 400,
        // progress 0.25 gives an offset of -300.
        float startOffset = -mDrawArea.right;
        float endOffset = 0;
        float offset = startOffset + (endOffset - startOffset) * progress;
        onDrawMove(canvas, progress, offset, 0);
    }

    public void onDrawMoveTop2Bottom(Canvas canvas, float progress) {
        float startOffset = -mDrawArea.bottom;
        float endOffset = 0;
        float offset = startOffset + (endOffset - startOffset) * progress;
        onDrawMove(canvas, progress, 0, offset);
    }

    public void onDrawMoveBottom2Top(Canvas canvas, float progress) {
        // Starts with the area's top edge at the canvas bottom, fully below the visible area, and
        // slides up to offset 0.
        float startOffset = canvas.getHeight() - mDrawArea.top;
        float endOffset = 0;
        float offset = startOffset + (endOffset - startOffset) * progress;
        onDrawMove(canvas, progress, 0, offset);
    }

    public void onDrawMoveRight2Left(Canvas canvas, float progress) {
        float startOffset = canvas.getWidth() - mDrawArea.left;
        float endOffset = 0;
        float offset = startOffset + (endOffset - startOffset) * progress;
        onDrawMove(canvas, progress, offset, 0);
    }

    /**
     * Twenty rows, each height/20 tall, joined by strokes across the full width. A height of 200
     * gives 10 per row, so the path zigzags down to y = 200.
     */
    public void createDirectDrawPathTop2Bottom() {
        mDrawDirectPath = new Path();
        mDrawDirectPath.moveTo(0, 0);

        float fragmentHeight = mDrawArea.height() / 20;
        for (int i = 0; i < 20; i++) {
            mDrawDirectPath.lineTo(mDrawArea.width(), fragmentHeight * i);
            mDrawDirectPath.lineTo(0, fragmentHeight * (i + 1));
        }
    }

    /**
     * Same zigzag turned on its side: twenty columns of width/20, each with a stroke running the
     * full height.
     */
    public void createDirectDrawPathLeft2Right() {
        mDrawDirectPath = new Path();
        mDrawDirectPath.moveTo(0, 0);

        float fragmentWidth = mDrawArea.width() / 20;
        for (int i = 0; i < 20; i++) {
            mDrawDirectPath.lineTo(fragmentWidth * i, mDrawArea.height());
            mDrawDirectPath.lineTo(fragmentWidth * (i + 1), 0);
        }
    }

    /**
     * Reveals the bitmap downward. The bitmap is drawn inside an offscreen layer and everything
     * below height × progress is cleared. For a height of 200 at progress 0.3, everything from y =
     * 60 down is erased. The gesture rides along the zigzag at the same fraction of its length.
     */
    public void onDrawDirectlyTop2Bottom(Canvas canvas, float progress) {
        if (mFinalBitmap == null) {
            return;
        }
        if (progress == 0) {
            return;
        }

        PathMeasure pathMeasure = new PathMeasure(mDrawDirectPath, false);

        Paint paint = new Paint();

        // The offscreen layer limits the CLEAR mode to this element's pixels. Without it, the
        // clear rectangle would also erase whatever was drawn earlier on the canvas.
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),  paint, Canvas.ALL_SAVE_FLAG );

        Matrix matrix = new Matrix();
        matrix.postTranslate(mDrawArea.left, mDrawArea.top);
        canvas.concat(matrix);


        canvas.drawBitmap(mFinalBitmap, new Rect(0, 0, mFinalBitmap.getWidth(), mFinalBitmap.getHeight()),
                new RectF(0, 0, mDrawArea.width(), mDrawArea.height()),
                null);

        Paint clearPaint = new Paint();
        clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
        float tmp = mDrawArea.height() * progress;
        canvas.drawRect(new RectF(0, tmp, mDrawArea.width(), mDrawArea.height()), clearPaint);


        if (progress < 1 && mHandGesture != null) {
            // The canvas is already translated to the area's corner, so the area-local point from
            // the path lands in the right place.
            pathMeasure.getPosTan(pathMeasure.getLength() * progress, mPos, mTan);
            mHandGesture.draw(canvas, (int)mPos[0], (int)mPos[1], 1f);
        }

        canvas.restoreToCount( count );

    }

    /**
     * Reveals the bitmap left to right. Columns to the right of width × progress are cleared
     * inside the offscreen layer, and the gesture follows the column zigzag at the same fraction
     * of its length.
     */
    public void onDrawDirectlyLeft2Right(Canvas canvas, float progress) {
        if (mFinalBitmap == null) {
            return;
        }
        if (progress == 0) {
            return;
        }

        PathMeasure pathMeasure = new PathMeasure(mDrawDirectPath, false);

        Paint paint = new Paint();

        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),  paint, Canvas.ALL_SAVE_FLAG );

        Matrix matrix = new Matrix();
        matrix.postTranslate(mDrawArea.left, mDrawArea.top);
        canvas.concat(matrix);


        canvas.drawBitmap(mFinalBitmap, new Rect(0, 0, mFinalBitmap.getWidth(), mFinalBitmap.getHeight()),
                new RectF(0, 0, mDrawArea.width(), mDrawArea.height()),
                null);

        Paint clearPaint = new Paint();
        clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
        float tmp = mDrawArea.width() * progress;
        canvas.drawRect(new RectF(tmp, 0, mDrawArea.width(), mDrawArea.height()), clearPaint);


        if (progress < 1 && mHandGesture != null) {
            pathMeasure.getPosTan(pathMeasure.getLength() * progress, mPos, mTan);
            mHandGesture.draw(canvas, (int)mPos[0], (int)mPos[1], 1f);
        }

        canvas.restoreToCount( count );
    }
}
