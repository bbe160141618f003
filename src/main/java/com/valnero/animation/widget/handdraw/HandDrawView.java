/*
 * Renders a list of HandDrawObject items over a scaled canvas and lets the user select, move,
 * rotate, resize and act on them by touch. Each object's draw area is kept in a space 600 units
 * wide; scaleRect converts it to view pixels for hit tests and the selection frame, and
 * revertScaleRect converts it back. onDraw hands every object the current time mTimeUs, then draws
 * guide lines and a dashed frame with corner icons for the selected object. drawRect records where
 * those icons landed, and the touch hit tests read those positions, so touches depend on the last
 * frame drawn. ACTION_DOWN picks the target object and dragPos, ACTION_MOVE applies a drag or a
 * rotate-and-scale, and ACTION_UP or ACTION_CANCEL reports icon taps to IHandDrawEditListener.
 */
package com.valnero.animation.widget.handdraw;

import app.anim.font.FontLoader;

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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.R;

import java.util.ArrayList;

public class HandDrawView extends View {

    /**
     * Objects in draw order; list indices are what mActiveIndex and the snapping loops refer to.
     */
    public ArrayList<HandDrawObject> mHandDrawObjects = new ArrayList<>();

    /**
     * Corner icon bitmaps, decoded lazily on the first drawRect call that needs them and then
     * reused.
     */
    public Bitmap mDeleteIcon;
    public Bitmap mEditIcon;
    public Bitmap mRotateIcon;
    public Bitmap mGestureIcon;

    /**
     * Pixel rectangles of the icons from the last drawRect, in the frame's unrotated coordinates;
     * they are shared by all objects, so a hit on them only means something for the object that
     * was framed.
     */
    public RectF mEditIconPos;
    public RectF mRotateIconPos;
    public RectF mDeleteIconPos;
    public RectF mGestureIconPos;

    /**
     * Icon side length in pixels; each icon is centred on a frame corner, so it reaches mIconSize
     * / 2 = 30 px beyond it.
     */
    public int mIconSize = 60;

    public DrawFilter mDrawFilter;
    /**
     * Playback position given by setTime; used both for drawing and for deciding which objects can
     * be touched.
     */
    public long mTimeUs = 0;
    /**
     * Pixel top-left of the dragged object's area at ACTION_DOWN; drag moves add the finger delta
     * to it.
     */
    public float mOffsetX;
    public float mOffsetY;
    /**
     * Finger position at ACTION_DOWN, the origin for drag deltas and for the resize ratio.
     */
    public float mDownX;
    public float mDownY;
    /**
     * Pixel copy of the rotated object's area at ACTION_DOWN; resizing always scales from this,
     * not from the previous move.
     */
    public RectF mDrawRectDown;
    /**
     * Object rotation at ACTION_DOWN; each rotate move adds the finger's angle change to it
     * instead of accumulating step by step.
     */
    public int degreeWhenDown;
    /**
     * Finger angle around the object centre at ACTION_DOWN, in whole degrees.
     */
    public int lastDegreeMove;
    /**
     * Guide line flags and offsets; the offsets are pixels from the view centre, and onDraw adds
     * half the view size back.
     */
    public boolean mDrawHorizontalCenterLine;
    public boolean mDrawVerticalCenterLine;
    public int mCenterLinePosX;
    public int mCenterLinePosY;
    /**
     * Values for dragPos saying what the ACTION_DOWN touch hit: nothing, the object body, or one
     * of the four corner icons.
     */
    public int DRAG_POS_NONE = -1;
    public int DRAG_POS_TITLE = 0;
    public int DRAG_POS_TITLE_EDIT = 1;
    public int DRAG_POS_TITLE_DELETE = 2;
    public int DRAG_POS_TITLE_ROTATE = 3;
    public int DRAG_POS_TITLE_GESTURE = 4;
    public int dragPos = DRAG_POS_NONE;
    /**
     * Index of the active object, or -1 when none; set only by a body hit in ACTION_DOWN and
     * cleared by a miss.
     */
    public int mActiveIndex = -1;

    public IHandDrawEditListener mHandDrawEditListener;

    /**
     * Every constructor sets the same draw filter, which turns on anti-aliasing and bitmap
     * filtering for each canvas it is applied to.
     */
    public HandDrawView(Context context) {
        super(context);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public HandDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public HandDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * postInvalidate is used so the time can be set from a thread other than the UI thread.
     */
    public void setTime(long timeUs) {
        mTimeUs = timeUs;
        this.postInvalidate();
    }

    /**
     * Draws the objects onto any canvas at the given time, with the same scaling and rotation as
     * onDraw but with no guide lines or selection frame. The scale comes from this canvas's width,
     * so a 1200 px wide canvas gets a factor of 2 and an area at x = 100 lands at 200 px.
     */
    public void compose(Canvas canvas, long timeUs) {
        // The filter is set before the empty check so it applies even when nothing is drawn.
        canvas.setDrawFilter(mDrawFilter);

        if (mHandDrawObjects.size() <= 0) {
            return;
        }

        canvas.save();
        float scale = canvas.getWidth() / 600f;
        // Both axes use the width-based factor, so areas keep their aspect ratio whatever the
        // canvas height is.
        canvas.scale(scale, canvas.getWidth() / 600f);
        for (int i = 0; i < mHandDrawObjects.size(); i++) {
            canvas.save();
            RectF rect = mHandDrawObjects.get(i).getDrawArea();
            float cx = rect.centerX();
            float cy = rect.centerY();
            float mx = rect.centerX();
            float my = rect.centerY();
            // The canvas is already scaled, so the object is rotated about its area centre in
            // 600-unit coordinates; save/restore keeps each rotation from carrying over to the
            // next object.
            canvas.rotate(mHandDrawObjects.get(i).getRotateDegree(),
                    mx, my);
            mHandDrawObjects.get(i).onDraw(canvas, timeUs);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Paints guide lines in raw pixels first, then every object at mTimeUs on a canvas scaled by
     * width / 600, and finally the selection frame after the scale is undone, because drawRect
     * works in pixel coordinates.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);

        if (mDrawHorizontalCenterLine) {
            // mCenterLinePosY is an offset from the view's centre, so half the height is added
            // back to get the pixel row.
            drawHorizontalCenterLine(canvas, mCenterLinePosY + canvas.getHeight() / 2);
        }

        if (mDrawVerticalCenterLine) {
            drawVerticalCenterLine(canvas, mCenterLinePosX + canvas.getWidth() / 2);
        }

        if (mHandDrawObjects.size() <= 0) {
            return;
        }

        canvas.save();
        float scale = canvas.getWidth() / 600f;
        canvas.scale(scale, canvas.getWidth() / 600f);
        for (int i = 0; i < mHandDrawObjects.size(); i++) {
            canvas.save();
            RectF rect = mHandDrawObjects.get(i).getDrawArea();
            float cx = rect.centerX();
            float cy = rect.centerY();
            float mx = rect.centerX();
            float my = rect.centerY();

            canvas.rotate(mHandDrawObjects.get(i).getRotateDegree(),
                    mx, my);
            mHandDrawObjects.get(i).onDraw(canvas, mTimeUs);
            canvas.restore();
        }
        canvas.restore();

        // When several objects are selected and in their time window, the last one in list order
        // gets the frame.
        int currSelectedIndex = -1;
        for (int i = 0; i < mHandDrawObjects.size(); i++) {
            // Both ends of the window are inclusive.
            if (mTimeUs >= mHandDrawObjects.get(i).mAppearBeginTimeUs &&
                    mTimeUs <= mHandDrawObjects.get(i).mDisappearTimeUs) {
                if (mHandDrawObjects.get(i).isSelected()) {
                    currSelectedIndex = i;
                }
            }
        }
        //draw rect
        if (currSelectedIndex >= 0) {
            drawRect(getContext(), canvas, mHandDrawObjects.get(currSelectedIndex));
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show in
     * this view; no redraw is requested here.
     */
    public void setHandDrawObjects(ArrayList<HandDrawObject> list, IHandDrawEditListener listener) {
        mHandDrawObjects = list;
        mHandDrawEditListener = listener;
    }

    /**
     * Draws a dashed frame around a selected object, padded 20 px on every side, with the edit
     * icon at the top-left for TextHandDrawObject, delete at the top-right for deletable objects,
     * rotate at the bottom-right and gesture at the bottom-left. Icon rectangles are stored for
     * the touch hit tests. For an area of left 200 and top 100 px, the padded corner is (180, 80)
     * and the edit icon spans 150..210 by 50..110.
     */
    public void drawRect(Context context, Canvas canvas, HandDrawObject object) {
        if (object == null) {
            return;
        }

        if (!object.isSelected()) {
            return;
        }

        RectF rect = null;
        if (object.getDrawArea() != null) {
            rect = scaleRect(object.getDrawArea());
        }

        if (rect != null) {
            rect.left -= 20;
            rect.top -= 20;
            rect.right += 20;
            rect.bottom += 20;
        }

        int rotateDegree = object.getRotateDegree();
        canvas.save();
        // Frame and icons are drawn inside the object's rotation, so the stored icon rectangles
        // are in unrotated space and the hit tests rotate the touch point back before comparing.
        canvas.rotate(rotateDegree, rect.centerX(), rect.centerY());

        if (mEditIcon == null) {
            mEditIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
        }

        if (mRotateIcon == null) {
            mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
        }

        if (object.isDeletable()) {
            if (mDeleteIcon == null) {
                mDeleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
            }
        }

        if (mGestureIcon == null) {
            mGestureIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hand_draw_set_gesture_ico);
        }

        Paint rectPaint = new Paint();
        // The frame and both guide lines share this colour.
        rectPaint.setColor(Color.parseColor("#FD4274"));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(2);
        // Dashes and gaps of 8 px each.
        rectPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
        canvas.drawRect(rect, rectPaint);

        if (object instanceof TextHandDrawObject) {
            mEditIconPos = new RectF(rect.left - mIconSize / 2, rect.top - mIconSize / 2,
                    rect.left + mIconSize / 2, rect.top + mIconSize / 2);
            canvas.drawBitmap(mEditIcon, new Rect(0, 0, mEditIcon.getWidth(), mEditIcon.getHeight()), mEditIconPos, null);
        }

        mRotateIconPos = new RectF(rect.right - mIconSize / 2, rect.bottom - mIconSize / 2,
                rect.right + mIconSize / 2, rect.bottom + mIconSize / 2);
        canvas.drawBitmap(mRotateIcon, new Rect(0, 0, mRotateIcon.getWidth(), mRotateIcon.getHeight()), mRotateIconPos, null);

        if (object.isDeletable()) {
            mDeleteIconPos = new RectF(rect.right - mIconSize / 2, rect.top - mIconSize / 2,
                    rect.right + mIconSize / 2, rect.top + mIconSize / 2);
            canvas.drawBitmap(mDeleteIcon, new Rect(0, 0, mDeleteIcon.getWidth(), mDeleteIcon.getHeight()), mDeleteIconPos, null);
        } else {
            // Clearing this makes isDeleteIconTouched return false when the framed object cannot
            // be deleted.
            mDeleteIconPos = null;
        }

        mGestureIconPos = new RectF(rect.left - mIconSize / 2, rect.bottom - mIconSize / 2,
                rect.left + mIconSize / 2, rect.bottom + mIconSize / 2);
        canvas.drawBitmap(mGestureIcon, new Rect(0, 0, mGestureIcon.getWidth(), mGestureIcon.getHeight()), mGestureIconPos, null);


        canvas.restore();
    }

    /**
     * Draws a full-width horizontal guide at the given pixel row.
     */
    private void drawHorizontalCenterLine(Canvas canvas, int horizontalCenter) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        canvas.drawLine(0, horizontalCenter, canvas.getWidth(), horizontalCenter, paint);
    }

    /**
     * Draws a full-height vertical guide at the given pixel column.
     */
    private void drawVerticalCenterLine(Canvas canvas, int verticalCenter) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        canvas.drawLine(verticalCenter, 0, verticalCenter, canvas.getHeight(), paint);
    }

    /**
     * Runs the touch gesture in three phases that share dragPos, mActiveIndex and the ACTION_DOWN
     * snapshots. The object to act on is read from mActiveIndex before the switch, so during
     * ACTION_DOWN it is still the object that was active before this touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        HandDrawObject handDrawObject = null;

        if (mActiveIndex >= 0 && mActiveIndex < mHandDrawObjects.size()) {
            handDrawObject = mHandDrawObjects.get(mActiveIndex);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDrawVerticalCenterLine = false;
                mDrawHorizontalCenterLine = false;

                mDownX = event.getX();
                mDownY = event.getY();

                dragPos = DRAG_POS_NONE;
                for (int i = 0; i < mHandDrawObjects.size(); i++) {
                    HandDrawObject obj = mHandDrawObjects.get(i);
                    HandDrawInfo info = obj.getHandDrawInfo();
                    // Begin time and duration are multiplied by 1000 to match mTimeUs; a begin of
                    // 2000 and duration of 500 give a touchable window of 2,000,000 to 2,500,000
                    // inclusive.
                    long startTime = info.getBeginTime() * 1000L;
                    long endTime = (info.getBeginTime() + info.getDuration()) * 1000L;
                    if (mTimeUs >= startTime && mTimeUs <= endTime) {
                        // an icon hit only counts for the currently active object
                        if (isEditIconTouched(obj, event)) {
                            if (mActiveIndex != i) {
                                continue;
                            }
                            dragPos = DRAG_POS_TITLE_EDIT;
                            break;
                        } else if (isRotateIconTouched(obj, event)) {
                            if (mActiveIndex != i) {
                                continue;
                            }

                            // The rotate gesture records the finger angle, the object's angle and
                            // its pixel area here; ACTION_MOVE measures everything against these.
                            RectF rectF = scaleRect(mHandDrawObjects.get(i).getDrawArea());
                            if (rectF == null) {
                                break;
                            }

                            // angleOf's result is taken as radians and turned into whole degrees
                            // by 180 / PI.
                            lastDegreeMove = (int) (180 * FontLoader.angleOf(event.getX(), event.getY(), rectF.centerX(), rectF.centerY()) / Math.PI);
                            degreeWhenDown = obj.getRotateDegree();
                            mDrawRectDown = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                            dragPos = DRAG_POS_TITLE_ROTATE;
                            break;
                        } else if (isDeleteIconTouched(obj, event)) {
                            if (mActiveIndex != i) {
                                continue;
                            }
                            dragPos = DRAG_POS_TITLE_DELETE;
                            break;
                        } else if (isGestureIconTouched(obj, event)) {
                            if (mActiveIndex != i) {
                                continue;
                            }
                            dragPos = DRAG_POS_TITLE_GESTURE;
                            break;
                        } else if (isEnterEditMode(obj, event)) {
                            // A body hit needs no prior selection, so it can switch the active
                            // object; the first object in list order that contains the touch wins.
                            RectF rectF = scaleRect(mHandDrawObjects.get(i).getDrawArea());
                            mOffsetX = rectF.left;
                            mOffsetY = rectF.top;

                            dragPos = DRAG_POS_TITLE;
                            mActiveIndex = i;
                            if (mHandDrawEditListener != null) {
                                mHandDrawEditListener.selectItem();
                            }
                            break;
                        }

                    }
                }

                // A touch that hit nothing clears the active object, and the listener is told
                // about that as well.
                if (dragPos == DRAG_POS_NONE) {
                    mActiveIndex = -1;
                    if (mHandDrawEditListener != null) {
                        mHandDrawEditListener.selectItem();
                    }
                }

                // Selection flags are rewritten on every down so at most the active object is
                // selected.
                for (int i = 0; i < mHandDrawObjects.size(); i++) {
                    HandDrawObject obj = mHandDrawObjects.get(i);
                    obj.setSelected(i == mActiveIndex);
                }
                this.postInvalidate();

                // Returning false when nothing was hit lets the view skip the rest of the gesture,
                // so MOVE and UP only arrive after a hit.
                return dragPos > -1;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float dx = x - mDownX;
                float dy = y - mDownY;

                // Drag: the new pixel top-left is the down position plus the finger delta, snapped
                // so its centre lines up with another object's centre or the view centre when
                // within 20 px.
                if (dragPos == DRAG_POS_TITLE) {
                    // snap the horizontal position to other objects' centers or the view center
                    int newXPos = (int) (mOffsetX + dx);
                    for (int i = 0; i < mHandDrawObjects.size(); i++) {
                        HandDrawObject obj = mHandDrawObjects.get(i);
                        if (i == mActiveIndex) {
                            continue;
                        }

                        RectF handDraw = null;
                        RectF handDrawObj = null;
                        handDraw = scaleRect(handDrawObject.getDrawArea());
                        handDrawObj = scaleRect(obj.getDrawArea());

                        // Only the first other object within range is used; later ones are not
                        // checked.
                        if (Math.abs((newXPos + handDraw.width() / 2) - handDrawObj.centerX()) < 20) {
                            newXPos = (int) (handDrawObj.centerX() - handDraw.width() / 2);
                            mDrawVerticalCenterLine = true;
                            break;
                        } else {
                            mDrawVerticalCenterLine = false;
                        }
                    }

                    RectF rectF = scaleRect(handDrawObject.getDrawArea());
                    // The view centre check runs last, so its result decides the vertical guide.
                    // With a 1080 px view and a 200 px wide object at x 445, the centre 545 is 5
                    // px from 540, so x becomes 440.
                    if (Math.abs((newXPos + rectF.width() / 2) - this.getWidth() / 2) < 20) {
                        newXPos = (int) (this.getWidth() / 2 - rectF.width() / 2);
                        mDrawVerticalCenterLine = true;
                    } else {
                        mDrawVerticalCenterLine = false;
                    }

                    int newYPos = (int) (mOffsetY + dy);
                    for (int i = 0; i < mHandDrawObjects.size(); i++) {
                        HandDrawObject obj = mHandDrawObjects.get(i);
                        if (i == mActiveIndex) {
                            continue;
                        }

                        RectF handDrawObj = null;
                        handDrawObj = scaleRect(obj.getDrawArea());

                        if (Math.abs((newYPos + rectF.height() / 2) - handDrawObj.centerY()) < 20) {
                            newYPos = (int) (handDrawObj.centerY() - rectF.height() / 2);
                            mDrawHorizontalCenterLine = true;
                            break;
                        } else {
                            mDrawHorizontalCenterLine = false;
                        }
                    }

                    if (Math.abs((newYPos + rectF.height() / 2) - this.getHeight() / 2) < 20) {
                        newYPos = (int) (this.getHeight() / 2 - rectF.height() / 2);
                        mDrawHorizontalCenterLine = true;
                    } else {
                        mDrawHorizontalCenterLine = false;
                    }

                    // Pixels go back to 600-unit space using the width for both axes, matching the
                    // uniform scale in onDraw: x 440 in a 1080 px view gives 440 * 600 / 1080 =
                    // 244 after integer division.
                    handDrawObject.setDrawPos(newXPos * 600 / getWidth(), newYPos * 600 / getWidth());
                    mCenterLinePosX = (int) rectF.centerX() - getWidth() / 2;
                    mCenterLinePosY = (int) rectF.centerY() - getHeight() / 2;

                    // With a listener the method falls through to the redraw below; without one it
                    // redraws and returns here.
                    if (mHandDrawEditListener != null) {
                        mHandDrawEditListener.onAreaChange(handDrawObject);
                    } else {
                        this.postInvalidate();
                        return false;
                    }
                } else if (dragPos == DRAG_POS_TITLE_ROTATE) {
                    RectF rectF = scaleRect(handDrawObject.getDrawArea());
                    if (rectF == null) {
                        return false;
                    }

                    int degreeMove = (int) (180 * FontLoader.angleOf(event.getX(), event.getY(), rectF.centerX(), rectF.centerY()) / Math.PI);
                    int rotateDegreeDelta = degreeMove - lastDegreeMove;
                    int rotateDegree = degreeWhenDown + rotateDegreeDelta;

                    // A single wrap keeps the angle in 0..360 for a change of less than one full
                    // turn.
                    if (rotateDegree < 0) {
                        rotateDegree += 360;
                    } else if (rotateDegree > 360) {
                        rotateDegree -= 360;
                    }

                    // snap to multiples of 90 degrees within 5 degrees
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

                    mCenterLinePosX = (int) rectF.centerX() - getWidth() / 2;
                    mCenterLinePosY = (int) rectF.centerY() - getHeight() / 2;

                    handDrawObject.setRotateDegree(rotateDegree);

                    // Ratio of the finger's current distance from the centre to its distance at
                    // down; moving from 100 px to 150 px away gives 1.5.
                    double ratio = Math.sqrt((x - rectF.centerX()) * (x - rectF.centerX())
                            + (y - rectF.centerY()) * (y - rectF.centerY())) * 1.0f /
                            Math.sqrt((mDownX - rectF.centerX()) * (mDownX - rectF.centerX())
                                    + (mDownY - rectF.centerY()) * (mDownY - rectF.centerY()));

                    float cx = mDrawRectDown.centerX();
                    float cy = mDrawRectDown.centerY();
                    // The down snapshot is scaled around its own centre, so a 200 by 100 px area
                    // at ratio 1.5 becomes 300 by 150 px without moving its centre.
                    float w = (float) (mDrawRectDown.width() * ratio);
                    float h = (float) (mDrawRectDown.height() * ratio);
                    rectF = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);

                    // The new area goes back to 600-unit space, and init is called after
                    // setDrawArea so the object can react to the new size.
                    handDrawObject.setDrawArea(revertScaleRect(rectF));
                    handDrawObject.init();

                    if (mHandDrawEditListener != null) {
                        mHandDrawEditListener.onAreaChange(handDrawObject);
                    }
                }

                this.postInvalidate();
                return false;

            // Icon actions fire on release, for whichever icon was hit at down, wherever the
            // finger ends; dragPos keeps its value until the next ACTION_DOWN resets it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrawHorizontalCenterLine = false;
                mDrawVerticalCenterLine = false;

                if (mHandDrawEditListener != null) {
                    if (dragPos == DRAG_POS_TITLE_DELETE && handDrawObject != null) {
                        mHandDrawEditListener.delete(handDrawObject);
                    } else if (dragPos == DRAG_POS_TITLE_GESTURE && handDrawObject != null) {
                        mHandDrawEditListener.setGesture(handDrawObject);
                    } else if (dragPos == DRAG_POS_TITLE_EDIT && handDrawObject != null
                            && handDrawObject instanceof TextHandDrawObject) {
                        mHandDrawEditListener.edit((TextHandDrawObject) handDrawObject);
                    }
                }

                break;
        }
        return false;
    }

    /**
     * Multiplies all four edges by the factor and returns a new rect, passing null through.
     */
    private RectF scaleRect(RectF rectF, float scale) {
        if (rectF == null) {
            return null;
        }

        return new RectF(rectF.left * scale,
                rectF.top * scale,
                rectF.right * scale,
                rectF.bottom * scale);
    }

    // draw areas are stored in a 600-unit-wide space; convert to view pixels
    private RectF scaleRect(RectF rectF) {
        // A 1080 px wide view gives a factor of 1.8, so an area from 100 to 200 units spans 180 to
        // 360 px.
        return scaleRect(rectF, 1.0f * this.getWidth() / 600);
    }

    /**
     * Inverse of scaleRect, from view pixels back to 600-unit space.
     */
    private RectF revertScaleRect(RectF rectF) {
        return scaleRect(rectF, 600f / this.getWidth());
    }

    /**
     * Tests the touch against the stored rotate icon after rotating the touch point about the
     * object's pixel centre by the negated angle, so it can be compared with the unrotated icon
     * rectangle. Edges are exclusive.
     */
    public boolean isRotateIconTouched(HandDrawObject obj, MotionEvent motionEvent) {
        if (obj == null) {
            return false;
        }

        if (mRotateIconPos == null) {
            return false;
        }

        int rotateDegree = obj.getRotateDegree();
        RectF rectF = scaleRect(obj.getDrawArea());
        if (rectF == null) {
            return false;
        }

        Point rotated = FontLoader.rotatePoint(new Point((int) motionEvent.getX(), (int) motionEvent.getY()),
                new Point((int) rectF.centerX(), (int) rectF.centerY()), -Math.PI * rotateDegree / 180);

        if (rotated.x < mRotateIconPos.right
                && rotated.x > mRotateIconPos.left
                && rotated.y < mRotateIconPos.bottom
                && rotated.y > mRotateIconPos.top) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test as the rotate icon, using the delete icon rectangle; it also returns false when
     * the object is not deletable or no delete icon was placed in the last frame.
     */
    public boolean isDeleteIconTouched(HandDrawObject obj, MotionEvent motionEvent) {
        if (obj == null) {
            return false;
        }

        if (mDeleteIconPos == null) {
            return false;
        }

        if (!obj.isDeletable()) {
            return false;
        }

        int rotateDegree = obj.getRotateDegree();
        RectF rectF = scaleRect(obj.getDrawArea());
        if (rectF == null) {
            return false;
        }

        Point newPos = FontLoader.rotatePoint(new Point((int) motionEvent.getX(), (int) motionEvent.getY()),
                new Point((int) rectF.centerX(), (int) rectF.centerY()), -Math.PI * rotateDegree / 180);

        if (newPos.x < mDeleteIconPos.right
                && newPos.x > mDeleteIconPos.left
                && newPos.y < mDeleteIconPos.bottom
                && newPos.y > mDeleteIconPos.top) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test for the edit icon, and it also requires the object to be selected.
     */
    public boolean isEditIconTouched(HandDrawObject obj, MotionEvent motionEvent) {
        if (obj == null) {
            return false;
        }

        if (mEditIconPos == null) {
            return false;
        }

        if (!obj.isSelected()) {
            return false;
        }

        int rotateDegree = obj.getRotateDegree();
        RectF rectF = scaleRect(obj.getDrawArea());
        if (rectF == null) {
            return false;
        }

        Point newPos = FontLoader.rotatePoint(new Point((int) motionEvent.getX(), (int) motionEvent.getY()),
                new Point((int) rectF.centerX(), (int) rectF.centerY()), -Math.PI * rotateDegree / 180);

        if (newPos.x < mEditIconPos.right
                && newPos.x > mEditIconPos.left
                && newPos.y < mEditIconPos.bottom
                && newPos.y > mEditIconPos.top) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test for the gesture icon; it returns false for objects that are not deletable even
     * though the gesture icon is drawn for all of them.
     */
    public boolean isGestureIconTouched(HandDrawObject obj, MotionEvent motionEvent) {
        if (obj == null) {
            return false;
        }

        if (mGestureIconPos == null) {
            return false;
        }

        if (!obj.isDeletable()) {
            return false;
        }

        int rotateDegree = obj.getRotateDegree();
        RectF rectF = scaleRect(obj.getDrawArea());
        if (rectF == null) {
            return false;
        }

        Point newPos = FontLoader.rotatePoint(new Point((int) motionEvent.getX(), (int) motionEvent.getY()),
                new Point((int) rectF.centerX(), (int) rectF.centerY()), -Math.PI * rotateDegree / 180);

        if (newPos.x < mGestureIconPos.right
                && newPos.x > mGestureIconPos.left
                && newPos.y < mGestureIconPos.bottom
                && newPos.y > mGestureIconPos.top) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Tests whether the touch falls inside the object's own pixel area, with the touch rotated
     * back by the object's angle so rotated objects are hit where they appear. Edges are
     * exclusive.
     */
    public boolean isEnterEditMode(HandDrawObject obj, MotionEvent motionEvent) {
        if (obj.getDrawArea() == null) {
            return false;
        }

        int rotateDegree = obj.getRotateDegree();

        RectF rectF = scaleRect(obj.getDrawArea());
        if (rectF == null) {
            return false;
        }

        Point newPos = FontLoader.rotatePoint(new Point((int) motionEvent.getX(), (int) motionEvent.getY()),
                new Point((int) rectF.centerX(), (int) rectF.centerY()), -Math.PI * rotateDegree / 180);

        if (newPos.x < rectF.right
                && newPos.x > rectF.left
                && newPos.y < rectF.bottom
                && newPos.y > rectF.top) {
            return true;
        }
        else {
            return false;
        }
    }
}
