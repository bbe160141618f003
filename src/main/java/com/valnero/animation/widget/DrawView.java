/*
 * A custom View that draws time-driven caption layers and lets the user select, drag, rotate,
 * scale, edit and delete them by touch. setCurrentUs stores the time; onDraw updates each layer's
 * LineTrigger executors to it, then draws each caption in its own saved layer, rotated about its
 * draw-area centre, with drawRect adding a dashed frame and icons where editing is shown. On
 * ACTION_DOWN, onTouchEvent hit-tests title captions, then the main style, against the icon and
 * body areas, and selects the hit caption. Later moves either offset it, with snapping to centre
 * guides, or rotate and scale it; ACTION_UP fires edit or delete through the EditListener. The
 * touch handler and onDraw share the selection, drag mode and guide-line fields.
 */
package com.valnero.animation.widget;

import app.anim.LineTrigger;
import app.anim.TextBitmapBuilder;
import app.anim.font.FontLoader;
import app.anim.caption.DrawableCaption;
import app.animation.captions.stack.RollingStackAnimation;
import app.animation.captions.stack.TwoLineStackAnimation;
import app.animation.captions.stack.WideRollingStackAnimation;
import app.animation.bilingual.BilingualAnimation;
import app.animation.caption.style.StaticCaptionBase;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionTextLayer;
import app.caption.style.CaptionMarker;
import app.caption.style.EditlessCaptionStyle;
import app.caption.style.ScaleCaptionStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.R;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {

    /**
     * Called on ACTION_DOWN only when the touch lands on a caption body and starts a drag (dragPos
     * == DRAG_POS_TITLE).
     */
    public interface PauseCallback {
        void pause();
    }

    /**
     * Posts the delayed runnables that clear the icon-click flags 500 ms after a down on an icon.
     */
    public Handler mHandler = new Handler();
    /**
     * Set by a down on the edit or delete icon and cleared after 500 ms or on up; an up while the
     * flag is still set counts as a click on that icon.
     */
    public boolean mIsPrepareClickEditIcon = false;
    public boolean mIsPrepareClickDeleteIcon = false;

    /**
     * The caption currently selected by touch. Each new selection calls setEdit(false) on the old
     * one and setEdit(true) on the new one. The move handlers dereference it.
     */
    public DrawableCaption mTouchedEditMode;

    /**
     * Title caption layer. It is drawn before mStyle, so mStyle paints over it, and it is
     * hit-tested first on down, so it wins where the two overlap.
     */
    public CaptionDrawable mTitleStyle;
    public CaptionDrawable mStyle;
    /**
     * Time passed to every executor update and drawFrame call. It is divided by 1000 before
     * getLineIdByTms when editing or deleting through mStyle.
     */
    public long tUs;

    /**
     * Finger position at ACTION_DOWN. Drag deltas are measured from it, and its distance to the
     * caption centre is the starting radius for scaling.
     */
    public float mDownX;
    public float mDownY;

    /**
     * Caption offset captured at down for a body drag; during the drag the new offset is this plus
     * the finger delta.
     */
    public float mOffsetX;
    public float mOffsetY;

    /**
     * Icon bitmaps decoded lazily by drawRect the first time they are needed, then kept for later
     * frames.
     */
    public Bitmap mEditIcon;
    public Bitmap mDeleteIcon;
    public Bitmap mRotateIcon;
    /**
     * Icon rectangles in unrotated coordinates, written by drawRect and also by the hit-test
     * methods. drawRect sets all three to null when the caption has no draw area.
     */
    public RectF mEditIconPos;
    public RectF mDeleteIconPos;
    public RectF mRotateIconPos;
    public PauseCallback mCallBack;
    public DrawPadViewPlayer.EditListener mEditListener;

    /**
     * Offset of the guide lines from the view centre, read by onDraw. Body drags set it to the
     * snapped caption offset; rotation sets it to the caption centre.
     */
    public int mCenterLinePosX;
    public int mCenterLinePosY;
    /**
     * Finger angle in whole degrees around the draw-area centre at down. Each move's angle minus
     * this gives the rotation change.
     */
    public int lastDegreeMove;
    /**
     * Caption rotation and scale captured at down, so each move's result is computed from the
     * starting state, not accumulated from the previous move.
     */
    public int degreeWhenDown;
    public float mScaleDown;

    /**
     * Drag modes. dragPos is reset to DRAG_POS_NONE on every down, and onTouchEvent returns
     * dragPos > -1, so the gesture is consumed only when some caption part was hit.
     */
    public int DRAG_POS_NONE = -1;
    public int DRAG_POS_TITLE = 0;
    public int DRAG_POS_TITLE_EDIT = 1;
    public int DRAG_POS_TITLE_DELETE = 2;
    public int DRAG_POS_TITLE_ROTATE = 3;
    public int dragPos = DRAG_POS_NONE;
    /**
     * While true, every caption gets its frame and icons whatever its isEdit state. It is cleared
     * by a down that hits nothing and by setStyle for some style types; nothing here sets it back
     * to true.
     */
    public boolean mIsAllIsEdit = true;

    /**
     * Guide-line switches read by onDraw. Drags turn them on near snap points, and they are turned
     * off on down, up and cancel.
     */
    public boolean mDrawHorizontalCenterLine = false;
    public boolean mDrawVerticalCenterLine = false;

    /**
     * Clears no flags and sets anti-aliasing and bitmap filtering, so rotated captions and icons
     * are drawn smoothed.
     */
    public DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,Paint. ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    /**
     * Side in pixels of each icon square, centred on a frame corner. The hit areas in the
     * isXxxTouched methods add another half size on every side.
     */
    public int mIconSize = 60;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws a full-width 2 px guide at the given y, in the same colour as the selection frame.
     */
    private void drawHorizontalCenterLine(Canvas canvas, int lineCenterY){
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        canvas.drawLine(0,lineCenterY,canvas.getWidth(),lineCenterY,paint);
    }


    /**
     * Draws a full-height 2 px guide at the given x.
     */
    private void drawVerticalCenterLine(Canvas canvas, int lineCenterX){
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        canvas.drawLine(lineCenterX,0,lineCenterX,canvas.getHeight(),paint);
    }

    /**
     * Draws in a fixed order: guide lines, then title captions one by one, then the main style, so
     * later layers cover earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);

        if(mDrawHorizontalCenterLine){
            // Example: a canvas 1000 px high with mCenterLinePosY 0 puts the line at y 500; a
            // snapped drag keeps the offset at 0, so the guide marks the exact centre.
            int horizontalCenterY = canvas.getHeight() / 2 + mCenterLinePosY;
            drawHorizontalCenterLine(canvas, horizontalCenterY);
        }
        if(mDrawVerticalCenterLine){
            int verticalCenterX = canvas.getWidth() / 2 + mCenterLinePosX;
            drawVerticalCenterLine(canvas, verticalCenterX);
        }

        if (mTitleStyle != null) {
            // Executors are updated before any drawFrame so the drawables render the state for
            // tUs.
            for (LineTrigger executor : mTitleStyle.getExecutors()) {
                executor.update(tUs);
            }

            //创建一个离屏bitmap
            for (TextBitmapBuilder drawable : mTitleStyle.getAllDrawables()) {
                DrawableCaption caption = (DrawableCaption)drawable;
                if (caption == null) {
                    continue;
                }

                // Each caption gets its own full-canvas layer, so its rotation is undone and the
                // layer composited by restoreToCount before the next caption.
                int saveCount = canvas.saveLayer(new RectF(0,0,canvas.getWidth(),canvas.getHeight()), null);
                int rotateDegree = caption.getRotateDegree();
                float rotateCenterX;
                float rotateCenterY;
                // Fallback pivot is the canvas centre plus the caption offset; a known draw area
                // replaces it with that area's centre.
                rotateCenterX = canvas.getWidth() / 2 + caption.getOffsetX();
                rotateCenterY = canvas.getHeight() / 2 + caption.getOffsetY();
                RectF drawArea = caption.getDrawArea();
                if (drawArea != null) {
                    rotateCenterX = drawArea.centerX();
                    rotateCenterY = drawArea.centerY();
                }
                canvas.rotate(rotateDegree, rotateCenterX, rotateCenterY);
                drawable.drawFrame(canvas, tUs);
                // The frame is drawn while the rotation is still applied, so the frame and icons
                // turn with the caption. The cast assumes every drawable here is a
                // CaptionTextLayer.
                if (mIsAllIsEdit || caption.isEdit()) {
                    drawRect(getContext(), canvas, (CaptionTextLayer) drawable);
                }

                canvas.restoreToCount(saveCount);
            }
        }

        if (mStyle != null) {
            // A bilingual style is drawn per line, like the title layer, so each line keeps its
            // own rotation and frame.
            if (mStyle instanceof BilingualAnimation) {
                for (LineTrigger executor : mStyle.getExecutors()) {
                    executor.update(tUs);
                }

                //创建一个离屏bitmap
                for (TextBitmapBuilder drawable : mStyle.getAllDrawables()) {
                    DrawableCaption caption = (DrawableCaption)drawable;
                    if (caption == null) {
                        continue;
                    }

                    int saveCount = canvas.saveLayer(new RectF(0,0,canvas.getWidth(),canvas.getHeight()), null);
                    int rotateDegree = caption.getRotateDegree();
                    float rotateCenterX;
                    float rotateCenterY;
                    rotateCenterX = canvas.getWidth() / 2 + caption.getOffsetX();
                    rotateCenterY = canvas.getHeight() / 2 + caption.getOffsetY();
                    RectF drawArea = caption.getDrawArea();
                    if (drawArea != null) {
                        rotateCenterX = drawArea.centerX();
                        rotateCenterY = drawArea.centerY();
                    }
                    canvas.rotate(rotateDegree, rotateCenterX, rotateCenterY);
                    drawable.drawFrame(canvas, tUs);
                    if (mIsAllIsEdit || caption.isEdit()) {
                        drawRect(getContext(), canvas, (CaptionTextLayer) drawable);
                    }

                    canvas.restoreToCount(saveCount);
                }
            }
            else {

                //创建一个离屏bitmap
                int saveCount = canvas.saveLayer(new RectF(0,0,canvas.getWidth(),canvas.getHeight()), null);
                // Any other style is drawn as one unit: one layer and one rotation from its
                // caption options for all of its drawables.
                int rotateDegree = mStyle.getCaptionOptions().getRotateDegree();
                float rotateCenterX;
                float rotateCenterY;
                rotateCenterX = canvas.getWidth()/2 + mStyle.getCaptionOptions().getOffsetX();
                rotateCenterY = canvas.getHeight()/2 + mStyle.getCaptionOptions().getOffsetY();
                RectF drawArea = mStyle.getDrawArea();
                if (drawArea != null) {
                    rotateCenterX = drawArea.centerX();
                    rotateCenterY = drawArea.centerY();
                }
                canvas.rotate(rotateDegree,rotateCenterX,rotateCenterY);
                for (LineTrigger executor : mStyle.getExecutors()) {
                    executor.update(tUs);
                }
                // Null drawables are skipped here; the per-line loops above skip them with the
                // same null check.
                for (TextBitmapBuilder drawable : mStyle.getAllDrawables()) {
                    if (drawable != null)
                        drawable.drawFrame(canvas, tUs);
                }

                // The frame goes around mStyle itself, not around each drawable.
                if (mIsAllIsEdit || mStyle.isEdit()) {
                    drawRect(getContext(), canvas, mStyle);
                }

                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Frames a caption's draw area, widened by 20 px left and right, with the edit icon centred on
     * the top-left corner, rotate on bottom-right and delete on top-right when deletable. Stack
     * animations return at once and leave the stored icon rectangles untouched.
     */
    public void drawRect(Context context, Canvas canvas, DrawableCaption captionLayer) {

        //不画边框
        if (captionLayer instanceof TwoLineStackAnimation ||
                captionLayer instanceof RollingStackAnimation ||
                captionLayer instanceof WideRollingStackAnimation) {
            return;
        }
        RectF drawArea = captionLayer.getDrawArea();

        // The draw area is copied so the padding below does not change the caption's own
        // rectangle.
        RectF fakeDrawArea = null;
        if (drawArea != null) {
            fakeDrawArea = new RectF();
            fakeDrawArea.left = drawArea.left;
            fakeDrawArea.top = drawArea.top;
            fakeDrawArea.right = drawArea.right;
            fakeDrawArea.bottom = drawArea.bottom;
        }
        // Example: a draw area from x 100 to 300 gives a frame from 80 to 320, and with mIconSize
        // 60 the edit icon spans x 50 to 110.
        final float padding = 20;
        if (fakeDrawArea != null) {
            fakeDrawArea.left -= padding;
            fakeDrawArea.top -= 0;
            fakeDrawArea.right += padding;
            fakeDrawArea.bottom += 0;
        }
        if (fakeDrawArea != null) {
            if (mEditIcon == null) {
                mEditIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
            }
            if (mRotateIcon == null) {
                mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
            }
            // The delete bitmap is decoded only once a deletable caption is framed.
            if (captionLayer.isDeletable() && mDeleteIcon == null) {
                mDeleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
            }

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#FD4274"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            // Dashes of 8 px drawn, 8 px gap.
            paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
            canvas.drawRect(fakeDrawArea, paint);

            //editButton draw
            mEditIconPos = new RectF(fakeDrawArea.left - mIconSize/2,
                    fakeDrawArea.top - mIconSize/2,
                    fakeDrawArea.left + mIconSize/2,
                    fakeDrawArea.top + mIconSize/2);
            // The whole bitmap is scaled into the icon square, so icon images of any size end up
            // mIconSize pixels across.
            canvas.drawBitmap(mEditIcon,
                    new Rect(0, 0, mEditIcon.getWidth(), mEditIcon.getHeight()),
                    mEditIconPos, null
            );

            //rotateButton draw
            mRotateIconPos = new RectF(fakeDrawArea.right - mIconSize/2,
                    fakeDrawArea.bottom - mIconSize/2,
                    fakeDrawArea.right + mIconSize/2,
                    fakeDrawArea.bottom + mIconSize/2);
            canvas.drawBitmap(mRotateIcon,
                    new Rect(0, 0, mRotateIcon.getWidth(), mRotateIcon.getHeight()),
                    mRotateIconPos, null
            );

            //deleteButton draw
            if (captionLayer.isDeletable()) {
                mDeleteIconPos = new RectF(fakeDrawArea.right - mIconSize/2,
                        fakeDrawArea.top - mIconSize/2,
                        fakeDrawArea.right + mIconSize/2,
                        fakeDrawArea.top + mIconSize/2);
                canvas.drawBitmap(mDeleteIcon,
                        new Rect(0, 0, mDeleteIcon.getWidth(), mDeleteIcon.getHeight()),
                        mDeleteIconPos, null
                );
            }
        } else {
            // With no draw area nothing is drawn and the stored icon rectangles are cleared.
            mEditIconPos = null;
            mRotateIconPos = null;
            mDeleteIconPos = null;
        }
    }

    public CaptionDrawable getTitleStyle() {
        return mTitleStyle;
    }

    public DrawPadViewPlayer.EditListener getEditListener() {
        return mEditListener;
    }

    public void setEditListener(DrawPadViewPlayer.EditListener EditListener) {
        this.mEditListener = EditListener;
    }

    /**
     * Handles a gesture in three phases: down selects a caption and drag mode, move applies the
     * drag, and up or cancel fires icon clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A ScaleCaptionStyle main layer makes the view ignore every touch.
        if (mStyle instanceof ScaleCaptionStyle) {
            return false;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDrawHorizontalCenterLine = false;
                mDrawVerticalCenterLine = false;
                mDownX = x;
                mDownY = y;
                dragPos = DRAG_POS_NONE;
                // Builds the candidates in priority order. Title lines are marked title and
                // deletable, and bilingual lines non-title and deletable. Any other style is one
                // non-title candidate whose deletable flag is left as it is.
                List<DrawableCaption> allCaption = new ArrayList<>();
                if (mTitleStyle != null) {
                    for (TextBitmapBuilder drawable : mTitleStyle.getAllDrawables()) {
                        if (drawable != null) {
                            DrawableCaption caption = (DrawableCaption) drawable;
                            caption.setIsTitle(true);
                            caption.setDeletable(true);
                            allCaption.add(caption);
                        }
                    }
                }
                if(mStyle instanceof BilingualAnimation)
                {
                    for (TextBitmapBuilder drawable : mStyle.getAllDrawables()) {
                        if (drawable != null) {
                            DrawableCaption caption = (DrawableCaption) drawable;
                            caption.setIsTitle(false);
                            caption.setDeletable(true);
                            allCaption.add(caption);
                        }
                    }
                }
                else {
                    if (mStyle != null) {
                        mStyle.setIsTitle(false);
                        allCaption.add(mStyle);
                    }
                }

                DrawableCaption touchedSticker = null;
                // The first caption with a hit wins. Within one caption the order is edit icon,
                // rotate icon, delete icon, then body, so an icon overlapping the body takes
                // precedence.
                for (DrawableCaption caption : allCaption) {
                    if (caption == null) {
                        continue;
                    }
                    if (isEditIconTouched(caption, event)) {
                        mIsPrepareClickEditIcon = true;
                        // The click flag expires after 500 ms, so a long press ending on the icon
                        // does not count as a click.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsPrepareClickEditIcon = false;
                            }
                        },500);
                        touchedSticker = caption;
                        dragPos = DRAG_POS_TITLE_EDIT;
                        break;
                    } else if (isRotateIconTouched(caption, event)) {
                        RectF drawArea = caption.getDrawArea();
                        if (drawArea == null) {
                            break;
                        }
                        // Starting finger angle around the caption centre: angleRadians times
                        // 180/π, truncated to whole degrees.
                        lastDegreeMove = (int)(FontLoader.angleRadians(x, y, drawArea.centerX(), drawArea.centerY()) * 180 / Math.PI);
                        degreeWhenDown = caption.getRotateDegree();
                        mScaleDown = caption.getScale();
                        touchedSticker = caption;
                        dragPos = DRAG_POS_TITLE_ROTATE;
                        break;
                    } else if (isDeleteIconTouched(caption, event)) {
                        mIsPrepareClickDeleteIcon = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsPrepareClickDeleteIcon = false;
                            }
                        }, 500);
                        touchedSticker = caption;
                        dragPos = DRAG_POS_TITLE_DELETE;
                        break;
                    } else if (isEnterEditMode(caption, event)) {
                        touchedSticker = caption;
                        mOffsetX = caption.getOffsetX();
                        mOffsetY = caption.getOffsetY();
                        dragPos = DRAG_POS_TITLE;
                        break;
                    }
                }
                // Playback is paused only when a body drag starts, not for icon touches.
                if (dragPos == DRAG_POS_TITLE) {
                    if (mCallBack != null) {
                        mCallBack.pause();
                    }
                }
                if (dragPos == DRAG_POS_TITLE_EDIT ||
                        dragPos == DRAG_POS_TITLE ||
                        dragPos == DRAG_POS_TITLE_DELETE ||
                        dragPos == DRAG_POS_TITLE_ROTATE) {
                    // Selecting a caption deselects the previous one, so only the touched caption
                    // stays in edit state.
                    if (mTouchedEditMode != null && mTouchedEditMode != touchedSticker) {
                        mTouchedEditMode.setEdit(false);
                    }
                    mTouchedEditMode = touchedSticker;
                    if (mTouchedEditMode != null) {
                        mTouchedEditMode.setEdit(true);
                    }
                } else {
                    // A tap on empty space hides all frames from now on and deselects the current
                    // caption.
                    mIsAllIsEdit = false;
                    if (mTouchedEditMode != null) {
                        mTouchedEditMode.setEdit(false);
                        mTouchedEditMode = null;
                    }
                }
                invalidate();
                // Returning false when nothing was hit means the view does not receive the rest of
                // this gesture.
                return dragPos > -1;
            case MotionEvent.ACTION_MOVE:
                float offsetX = x - mDownX;
                float offsetY = y - mDownY;
                // Body drag: new offset = down offset + finger delta. Each axis snaps to 0 and
                // shows its centre guide when within 20 px of the view centre.
                if (dragPos == DRAG_POS_TITLE) {

                    //垂直方向上的中线

                    int verticalCenterX = (int) (mOffsetX + offsetX);
                    // Example: mOffsetX 30 with the finger moved by -15 gives 15, which is under
                    // 20, so the offset becomes 0 and the vertical guide is shown.
                    if(Math.abs(verticalCenterX) < 20)
                    {
                        mDrawVerticalCenterLine = true;
                        verticalCenterX = 0;
                    }
                    else
                    {
                        mDrawVerticalCenterLine = false;
                    }

                    int horizontalCenterX = (int) (mOffsetY + offsetY);
                    if(Math.abs(horizontalCenterX) < 20)
                    {
                        mDrawHorizontalCenterLine = true;
                        horizontalCenterX = 0;
                    }
                    else {
                        mDrawHorizontalCenterLine = false;
                    }

                    mCenterLinePosX = verticalCenterX;
                    mCenterLinePosY = horizontalCenterX;
                    // mTouchedEditMode is non-null here because DRAG_POS_TITLE is set only
                    // together with a touched caption.
                    mTouchedEditMode.setOffsetX(verticalCenterX);
                    mTouchedEditMode.setOffsetY(horizontalCenterX);
                    invalidate();
                    return super.onTouchEvent(event);
                } else if (dragPos == DRAG_POS_TITLE_ROTATE) {
                    RectF drawArea = mTouchedEditMode.getDrawArea();
                    if (drawArea == null) {
                        break;
                    }
                    int degreeDelta = (int)(FontLoader.angleRadians(x, y, drawArea.centerX(), drawArea.centerY()) * 180 / Math.PI) - lastDegreeMove;

                    int rotateDegree = degreeWhenDown + degreeDelta;
                    if (rotateDegree < 0) {
                        rotateDegree += 360;
                    } else if (rotateDegree > 360) {
                        rotateDegree -= 360;
                    }
                    // Snaps within 5 degrees of each multiple of 90. 0, 180 and 360 show the
                    // horizontal guide and 90 and 270 the vertical one. Example: 80 at down plus a
                    // 12-degree turn gives 92, which snaps to 90.
                    if (Math.abs(rotateDegree) < 5) {
                        mDrawHorizontalCenterLine = true;
                        mDrawVerticalCenterLine = false;
                        rotateDegree = 0;
                    } else if (Math.abs(rotateDegree - 90) < 5) {
                        mDrawHorizontalCenterLine = false;
                        mDrawVerticalCenterLine = true;
                        rotateDegree = 90;
                    } else if (Math.abs(rotateDegree - 180) < 5) {
                        mDrawHorizontalCenterLine = true;
                        mDrawVerticalCenterLine = false;
                        rotateDegree = 180;
                    } else if (Math.abs(rotateDegree - 270) < 5) {
                        mDrawHorizontalCenterLine = false;
                        mDrawVerticalCenterLine = true;
                        rotateDegree = 270;
                    } else if (Math.abs(rotateDegree - 360) < 5) {
                        mDrawHorizontalCenterLine = true;
                        mDrawVerticalCenterLine = false;
                        rotateDegree = 360;
                    } else {
                        mDrawHorizontalCenterLine = false;
                        mDrawVerticalCenterLine = false;
                    }
                    // Guides are placed through the caption's centre, as offsets from the view
                    // centre, matching how onDraw positions them.
                    mCenterLinePosX = (int) drawArea.centerX() - getWidth() / 2;
                    mCenterLinePosY = (int) drawArea.centerY() - getHeight() / 2;
                    mTouchedEditMode.setRotateDegree(rotateDegree);

                    // Scale = scale at down × (current finger distance from the centre ÷ distance
                    // at down), held no lower than the caption's minimum. Example: 1.0 at down
                    // with 100 px growing to 150 px gives 1.5.
                    double endDist = Math.sqrt((x - drawArea.centerX()) * (x - drawArea.centerX()) +
                            (y - drawArea.centerY()) * (y - drawArea.centerY()));
                    double startDist = Math.sqrt((mDownX - drawArea.centerX()) * (mDownX - drawArea.centerX()) +
                            (mDownY - drawArea.centerY()) * (mDownY - drawArea.centerY()));

                    double scale = mScaleDown * endDist / startDist;
                    if (scale < mTouchedEditMode.getMinScale()) {
                        scale = mTouchedEditMode.getMinScale();
                    }
                    mTouchedEditMode.setScale((float) scale);

                    mTouchedEditMode.init();
                }
                invalidate();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel are handled alike: guides are hidden, and an icon flag still set
            // within its 500 ms window triggers edit or delete on the selected caption.
            case MotionEvent.ACTION_UP:
                mDrawVerticalCenterLine = false;
                mDrawHorizontalCenterLine = false;
                if (mIsPrepareClickEditIcon) {
                    mIsPrepareClickEditIcon = false;
                    editCaption(mTouchedEditMode);
                }
                if (mIsPrepareClickDeleteIcon) {
                    mIsPrepareClickDeleteIcon = false;
                    if (mTouchedEditMode != null) {
                        deleteCaption(mTouchedEditMode);
                        invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Body hit test: the touch point is turned back by the caption rotation around its centre,
     * then compared with the unrotated draw area. The comparisons are strict, so points on the
     * edge miss.
     */
    public boolean isEnterEditMode(DrawableCaption caption, MotionEvent event) {

        if (caption.getDrawArea() == null) {
            return false;
        }
        //旋转坐标系统
        int rotateDegree = caption.getRotateDegree();
        RectF drawArea = caption.getDrawArea();
        if (drawArea == null) {
            return false;
        }

        Point fromPoint = new Point((int) event.getX(), (int) event.getY());
        Point centerPoint = new Point((int)(drawArea.centerX()), (int)(drawArea.centerY()));

        //逆时针旋转
        double anti = -(rotateDegree * Math.PI / 180.0);
        fromPoint = FontLoader.rotatePoint(fromPoint, centerPoint, anti);

        if (fromPoint.x >= drawArea.right ||
                fromPoint.x <= drawArea.left ||
                fromPoint.y >= drawArea.bottom ||
                fromPoint.y <= drawArea.top) {
            return false;
        }

        return true;
    }

    /**
     * The hit area is centred on the top-left corner of the unpadded draw area and is 2 ×
     * mIconSize wide. Example: mIconSize 60 with left 100 gives x from 40 to 160 exclusive, which
     * also covers the icon drawn 20 px further left.
     */
    public boolean isEditIconTouched(DrawableCaption caption, MotionEvent event) {
        if(caption == null)
        {
            return false;
        }

        int rotateDegree = caption.getRotateDegree();
        RectF drawArea = caption.getDrawArea();
        if (drawArea == null) {
            return false;
        }

        Point fromPoint = new Point((int) event.getX(), (int) event.getY());
        Point centerPoint = new Point((int)(drawArea.centerX()), (int)(drawArea.centerY()));

        double anti = -(rotateDegree * Math.PI / 180.0);
        fromPoint = FontLoader.rotatePoint(fromPoint, centerPoint, anti);

        // 模拟一下编辑按钮的区域
        mEditIconPos = new RectF(drawArea.left - mIconSize/2,
                drawArea.top - mIconSize/2,
                drawArea.left + mIconSize/2,
                drawArea.top + mIconSize/2);
        if(fromPoint.x < mEditIconPos.right + mIconSize/2 && fromPoint.x > mEditIconPos.left - mIconSize/2
                    && fromPoint.y < mEditIconPos.bottom + mIconSize/2 && fromPoint.y > mEditIconPos.top - mIconSize/2)
        {
            return true;
        }
        return false;
    }

    /**
     * Same test as the edit icon, but centred on the bottom-right corner, where the rotate icon is
     * drawn.
     */
    public boolean isRotateIconTouched(DrawableCaption caption, MotionEvent event) {
        if(caption == null)
        {
            return false;
        }

        int rotateDegree = caption.getRotateDegree();
        RectF drawArea = caption.getDrawArea();
        if (drawArea == null) {
            return false;
        }

        Point fromPoint = new Point((int) event.getX(), (int) event.getY());
        Point centerPoint = new Point((int)(drawArea.centerX()), (int)(drawArea.centerY()));

        double anti = -(rotateDegree * Math.PI / 180.0);
        fromPoint = FontLoader.rotatePoint(fromPoint, centerPoint, anti);

        // 模拟一下旋转按钮的区域
        mRotateIconPos = new RectF(drawArea.right - mIconSize/2,
                drawArea.bottom - mIconSize/2,
                drawArea.right + mIconSize/2,
                drawArea.bottom + mIconSize/2);
        if (fromPoint.x < mRotateIconPos.right + mIconSize/2 && fromPoint.x > mRotateIconPos.left - mIconSize/2
                && fromPoint.y < mRotateIconPos.bottom + mIconSize/2 && fromPoint.y > mRotateIconPos.top - mIconSize/2) {
                return true;
        }
        return false;
    }

    /**
     * Same test centred on the top-right corner. Captions that are not deletable always miss,
     * matching drawRect, which draws no delete icon for them.
     */
    public boolean isDeleteIconTouched(DrawableCaption caption, MotionEvent event) {
        if(caption == null)
        {
            return false;
        }

        if (!caption.isDeletable()) {
            return false;
        }
        int rotateDegree = caption.getRotateDegree();
        RectF drawArea = caption.getDrawArea();
        if (drawArea == null) {
            return false;
        }

        Point fromPoint = new Point((int) event.getX(), (int) event.getY());
        Point centerPoint = new Point((int)(drawArea.centerX()), (int)(drawArea.centerY()));

        double anti = -(rotateDegree * Math.PI / 180.0);
        fromPoint = FontLoader.rotatePoint(fromPoint, centerPoint, anti);

        // 模拟一下删除按钮的区域
        mDeleteIconPos = new RectF(drawArea.right - mIconSize/2,
                drawArea.top - mIconSize/2,
                drawArea.right + mIconSize/2,
                drawArea.top + mIconSize/2);
        if (fromPoint.x < mDeleteIconPos.right + mIconSize/2 && fromPoint.x > mDeleteIconPos.left - mIconSize/2
                && fromPoint.y < mDeleteIconPos.bottom + mIconSize/2 && fromPoint.y > mDeleteIconPos.top - mIconSize/2) {
            return true;
        }
        return false;
    }

    /**
     * Text-layer captions report their own line id and title flag. The whole-style caption reports
     * the line active at tUs/1000 and does nothing if there is none.
     */
    private void editCaption(DrawableCaption caption) {
        if (mEditListener != null) {
            if (caption instanceof CaptionTextLayer) {
                CaptionTextLayer textLayer = (CaptionTextLayer) caption;
                mEditListener.edit(textLayer.lineInfo.getId(), textLayer.title);
            }
            else if (caption == mStyle) {
                String id = mStyle.getLineIdByTms(tUs / 1000);
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                mEditListener.edit(id, mStyle.isTitle());
            }
        }
    }

    /**
     * Acts only while the gesture began on the delete icon. Title text lines are first removed
     * from mTitleStyle, then the listener is told. The view is redrawn in every case.
     */
    private void deleteCaption(DrawableCaption caption) {
        if (mEditListener != null) {
            if (dragPos == DRAG_POS_TITLE_DELETE) {
                if (caption instanceof CaptionTextLayer) {
                    if (caption.isTitle()) {
                        mTitleStyle.deleteOneLine(((CaptionTextLayer) caption).lineInfo.getId());
                    }
                    mEditListener.delete(((CaptionTextLayer) caption).lineInfo.getId(), caption.isTitle());
                } else if (caption == mStyle) {
                    String id = mStyle.getLineIdByTms(tUs / 1000);
                    if (!TextUtils.isEmpty(id)) {
                        mEditListener.delete(id, mStyle.isTitle());
                    }
                }
            }
        }
        invalidate();
    }

    public void setCallback(PauseCallback callback) {
        mCallBack = callback;
    }

    public void setTitleStyle(CaptionDrawable drawable) {
        mTitleStyle = drawable;
    }

    /**
     * Marker, static and editless style types turn off showing every frame; other types leave
     * mIsAllIsEdit as it was.
     */
    public void setStyle(CaptionDrawable drawable) {
        mStyle = drawable;
        if (mStyle instanceof EditlessCaptionStyle ||
                mStyle instanceof CaptionMarker ||
                mStyle instanceof StaticCaptionBase
        ) {
            mIsAllIsEdit = false;
        }
    }

    /**
     * Only stores the time; onDraw uses it on the next redraw, which this method does not request.
     */
    public void setCurrentUs(long currentUs) {
        tUs = currentUs;
    }
}
