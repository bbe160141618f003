/*
 * Keeps an ordered list of EditInfo overlays (a timer entry, at most one indicator added here,
 * progress bars and logos), draws every entry not marked removed at the current playback time, and
 * lets the user select, drag, rotate, scale, edit or delete one entry by touch. A touch down picks
 * the active index and a drag mode, and touch moves then change that entry's draw area or
 * rotation. onDraw draws the entries and, around the active one, a dashed frame with icons.
 * drawRect stores the icon rectangles in fields, and the hit tests read them on the next touch
 * down, so icon hits need an earlier draw with an active entry.
 */
package com.valnero.animation.widget;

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
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.IndicatorInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.TimeInfo;
import com.valnero.animation.data.progress.ProgressBarInfo;

import java.util.ArrayList;

public class LogoView extends View {
    /**
     * List order is draw order, so later entries paint over earlier ones, and touch down searches
     * from the end so the topmost entry is tried first. init replaces the list, so after
     * construction the timer entry sits at index 0.
     */
    public ArrayList<EditInfo> mEditInfos = new ArrayList<EditInfo>();
    /**
     * Side in pixels of each square icon rectangle, centred on a frame corner; with 60 an icon
     * reaches 30 px on each side of the corner.
     */
    public int mIconSize = 60;

    /**
     * Icon hit rectangles in unrotated view coordinates, set by drawRect for the active entry and
     * cleared in onDraw when nothing is active; a null rectangle makes its hit test return false.
     */
    public RectF mEditIconPos;
    public RectF mRotateIconPos;
    public RectF mDeleteIconPos;
    /**
     * Decoded on the first drawRect call and then reused.
     */
    public Bitmap mEditIcon;
    public Bitmap mRotateIcon;
    public Bitmap mDeleteIcon;

    /**
     * mTimeUs is passed to every entry's draw call; mTotalUs is forwarded to progress bars in
     * setTimeUs.
     */
    public long mTimeUs;
    public long mTotalUs;
    /**
     * Shown and hidden through setRemoved rather than list removal, so it keeps its slot in the
     * list.
     */
    public TimeInfo mTimeInfo;
    /**
     * Field initializers run before the constructor body, so init always reads false here and the
     * timer starts hidden.
     */
    public boolean mShowTimer = false;

    public LogoView(Context context) {
        super(context);
        init();
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mEditInfos = new ArrayList<EditInfo>();
        // The timer is added even when hidden, because onDraw and touch handling skip removed
        // entries.
        mTimeInfo = new TimeInfo("00:00", 50);
        mTimeInfo.setRemoved(!mShowTimer);
        mEditInfos.add(mTimeInfo);
    }

    /**
     * Allows one indicator: the scan returns false without changes if any IndicatorInfo is already
     * in the list; otherwise it appends one and returns true. postInvalidate queues a redraw and
     * may be called off the UI thread.
     */
    public boolean addIndicator(Bitmap bitmap, int count, int shapeType, long startUs, long endUs) {
        boolean find = false;
        for (int i = 0; i < mEditInfos.size(); i++) {
            if (mEditInfos.get(i) instanceof IndicatorInfo) {
                find = true;
                break;
            }
        }
        if (find) {
            return false;
        }

        IndicatorInfo info = new IndicatorInfo(getContext(), bitmap);
        info.setIndicatorCount(count);
        info.setShapeType(shapeType);
        info.setBeginAndEndTimeUs(startUs, endUs);
        mEditInfos.add(info);
        postInvalidate();
        return true;
    }

    /**
     * When create returns null nothing is added. No redraw is requested, and the new bar gets a
     * total time only on the next setTimeUs call.
     */
    public void addProgressBar(Context context, int type) {
        ProgressBarInfo info = ProgressBarInfo.create(context, type);
        if (info != null) {
            mEditInfos.add(info);
        }
    }

    /**
     * Stores the times without requesting a redraw, so the caller must invalidate to show the new
     * time. The total is pushed to every progress bar in the list on each call.
     */
    public void setTimeUs(long timeUs, long totalUs) {
        mTimeUs = timeUs;
        mTotalUs = totalUs;

        for (EditInfo info : mEditInfos) {
            if (info instanceof ProgressBarInfo) {
                ((ProgressBarInfo) info).setTotalTimeUs(mTotalUs);
            }
        }
    }

    /**
     * Updates the flag as well as the entry, so the stored flag matches what is shown.
     */
    public void showTimer(boolean show) {
        if (mTimeInfo != null) {
            mTimeInfo.setRemoved(!show);
        }
        mShowTimer = show;
    }

    /**
     * Offset of the active entry's centre from the view centre; onDraw adds half the canvas size
     * back, so a guide line passes through the entry's centre.
     */
    public int mCenterLinePosX;
    public int mCenterLinePosY;
    /**
     * Copy of the active area taken at rotate-icon down. Scaling on move always starts from it, so
     * scale factors from successive move events do not compound.
     */
    public RectF mDrawRectDown;
    /**
     * Both in whole degrees: the entry's rotation and the finger's angle around its centre, taken
     * at touch down.
     */
    public int degreeWhenDown;
    public int lastDegreeMove;
    /**
     * Set by the snapping code during a move and cleared on down, up and cancel, so guide lines
     * show only while a snap holds.
     */
    public boolean mDrawHorizontalCenterLine = false;
    public boolean mDrawVerticalCenterLine = false;

    /**
     * Full-height line, 2 px wide, at view x; centerPaint is rebuilt on each call.
     */
    private void drawVerticalCenterLine(Canvas canvas, int x) {
        Paint centerPaint = new Paint();
        int lineColor = Color.parseColor("#FD4274");
        centerPaint.setColor(lineColor);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setStrokeWidth(2);
        canvas.drawLine(x, 0, x, canvas.getHeight(), centerPaint);
    }

    /**
     * Full-width counterpart of the vertical guide, at view y.
     */
    private void drawHorizontalCenterLine(Canvas canvas, int y) {
        Paint centerPaint = new Paint();
        int lineColor = Color.parseColor("#FD4274");
        centerPaint.setColor(lineColor);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setStrokeWidth(2);
        canvas.drawLine(0, y, canvas.getWidth(), y, centerPaint);
    }

    /**
     * Does not redraw or change mActiveIndex; the change appears on the next draw.
     */
    public void remove(EditInfo info) {
        if (info != null) {
            mEditInfos.remove(info);
        }
    }

    /**
     * Applied in onDraw to the whole canvas, so entry drawing also gets antialiasing and bitmap
     * filtering.
     */
    public DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    /**
     * Drag modes chosen on touch down; NONE means nothing was hit. Down returns true only for a
     * mode above NONE, so later events of the gesture reach this view only after a hit.
     */
    public int DRAG_POS_NONE = -1;
    public int DRAG_POS_TITLE = 0;
    public int DRAG_POS_TITLE_EDIT = 1;
    public int DRAG_POS_TITLE_DELETE = 2;
    public int DRAG_POS_TITLE_ROTATE = 3;
    public int dragPos = DRAG_POS_NONE;
    /**
     * Touch-down position; mOffsetX and mOffsetY hold the active entry's left and top at down, so
     * a drag places it at offset plus finger delta.
     */
    public float mDownX;
    public float mDownY;
    public float mOffsetX;
    public float mOffsetY;
    /**
     * Index into mEditInfos of the selected entry, or -1 when none is selected.
     */
    public int mActiveIndex = -1;
    public DrawPadViewPlayer.EditListener mEditListener;

    /**
     * Returns the first IndicatorInfo in list order, or null when there is none.
     */
    public IndicatorInfo getIndicatorInfo() {
        for (int i = 0; i < mEditInfos.size(); i++) {
            if (mEditInfos.get(i) instanceof IndicatorInfo) {
                return (IndicatorInfo) mEditInfos.get(i);
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);

        // Guide lines are drawn before the entries, so entries paint over them.
        if (mDrawHorizontalCenterLine) {
            drawHorizontalCenterLine(canvas, mCenterLinePosY + canvas.getHeight() / 2);
        }

        if (mDrawVerticalCenterLine) {
            drawVerticalCenterLine(canvas, mCenterLinePosX + canvas.getWidth() / 2);
        }
        // With nothing active the icon rectangles are cleared, so stale rectangles cannot catch a
        // touch.
        if (mActiveIndex == -1) {
            mEditIconPos = null;
            mRotateIconPos = null;
            mDeleteIconPos = null;
        }

        for (int i = 0; i < mEditInfos.size(); i++) {
            EditInfo info = mEditInfos.get(i);
            if (!info.isRemoved()) {
                info.draw(canvas, mTimeUs);

                // The frame is drawn inside a rotation about the entry's centre, so frame and
                // icons turn with it while their stored rectangles stay unrotated; the hit tests
                // rotate the touch back to match.
                if (i == mActiveIndex) {
                    canvas.save();
                    canvas.rotate((int) info.getRotateDegree(), info.getDrawArea().centerX(), info.getDrawArea().centerY());
                    drawRect(getContext(), canvas, info);
                    canvas.restore();
                }
            }
        }
    }

    public DrawPadViewPlayer.EditListener getEditListener() {
        return mEditListener;
    }

    public void setEditListener(DrawPadViewPlayer.EditListener mEditListener) {
        this.mEditListener = mEditListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();

        float x = event.getX();
        float y = event.getY();

        boolean editModeEnable;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Every entry is marked inited on each down, not only the one hit.
                for (int i = 0; i < mEditInfos.size(); i++) {
                    EditInfo item = mEditInfos.get(i);
                    item.setInited(true);
                }
                // Guides are reset on down, so they can reappear only through snapping in a later
                // move.
                mDrawVerticalCenterLine = false;
                mDrawHorizontalCenterLine = false;

                mDownX = x;
                mDownY = y;
                dragPos = DRAG_POS_NONE;
                // Stays false unless a hit below selects or keeps a selection; false at the end
                // clears the active index.
                editModeEnable = false;
                // Icons are checked before the item body, and the list is walked from the last
                // index, so an icon of the active item wins over the body of an item under it. Icon hits
                // count only for the item that is already active, because the icon rectangles
                // belong only to that item.
                for (int i = mEditInfos.size() - 1; i >= 0; i--) {
                    EditInfo editInfo = mEditInfos.get(i);
                    if (isEditIconTouched(event, editInfo)) {
                        if (mActiveIndex == i) {
                            editModeEnable = true;
                            if (mEditListener != null) {
                                mEditListener.edit(editInfo);
                            }
                            dragPos = DRAG_POS_TITLE_EDIT;
                            break;
                        }
                    } else if (isRotateIconTouched(event, editInfo)) {
                        if (mActiveIndex == i) {
                            RectF rect = editInfo.getDrawArea();
                            //current degree
                            if (rect == null) {
                                break;
                            }
                            editModeEnable = true;
                            // Finger angle around the entry's centre at down, converted from
                            // radians to whole degrees; moves subtract it so rotation follows the
                            // finger relative to where it started.
                            lastDegreeMove = (int) (FontLoader.angleOf(x, y, rect.centerX(), rect.centerY()) * 180 / Math.PI);
                            //degree when down
                            degreeWhenDown = (int) editInfo.getRotateDegree();
                            // A separate copy, so the scaling base stays fixed while moves set new
                            // areas.
                            mDrawRectDown = new RectF(rect.left, rect.top, rect.right, rect.bottom);

                            dragPos = DRAG_POS_TITLE_ROTATE;
                            break;
                        }
                    } else if (isDeleteIconTouched(event, editInfo)) {
                        if (mActiveIndex == i) {
                            editModeEnable = true;
                            if (mEditListener != null) {
                                mEditListener.deleteEditInfo(editInfo);
                            }
                            dragPos = DRAG_POS_TITLE_DELETE;
                            break;
                        }
                    } else if (!editInfo.isRemoved() && isEnterEditMode(event, editInfo)) {
                        mActiveIndex = i;
                        mOffsetX = editInfo.getDrawArea().left;
                        mOffsetY = editInfo.getDrawArea().top;
                        editModeEnable = true;
                        dragPos = DRAG_POS_TITLE;
                        break;
                    }
                }

                if (!editModeEnable) {
                    mActiveIndex = -1;
                }

                postInvalidate();
                // True only if something was hit, which asks for the rest of the gesture.
                return dragPos > DRAG_POS_NONE;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored without a selection; every move path ends by returning false.
                if (mActiveIndex == -1) {
                    return false;
                }
                float moveDeltaX = x - mDownX;
                float moveDeltaY = y - mDownY;
                int degree;
                double mCurrentDst;
                float stickerCenterX;
                float stickerCenterY;
                float stickerNewWidth;
                float stickerNewHeight;
                EditInfo activeInfo = mEditInfos.get(mActiveIndex);
                // Body drag. Unless the entry may leave the view, it is clamped to the edges;
                // otherwise its centre snaps to the view centre within 20 px. Edge clamping comes
                // first, so no snap is tried on a clamped axis. Example: view width 1080, entry
                // width 200, left 432 gives centre 532, 8 px off 540, so left becomes 440.
                if (dragPos == DRAG_POS_TITLE) {
                    float left = mOffsetX + moveDeltaX;
                    float top = mOffsetY + moveDeltaY;
                    if (!activeInfo.isOutSideEnable()) {
                        if (left <= 0) {
                            left = 0;
                        } else if ((left + activeInfo.getDrawArea().width()) >= getWidth()) {
                            left = getWidth() - activeInfo.getDrawArea().width();
                        } else if (Math.abs(left + activeInfo.getDrawArea().width() / 2 - (getWidth() / 2)) < 20) {
                            left = (int) (getWidth() / 2 - activeInfo.getDrawArea().width() / 2);
                            mDrawVerticalCenterLine = true;
                        } else {
                            mDrawVerticalCenterLine = false;
                        }

                        if (top <= 0) {
                            top = 0;
                        } else if ((top + activeInfo.getDrawArea().height()) >= getHeight()) {
                            top = getHeight() - activeInfo.getDrawArea().height();
                        } else if (Math.abs(top + activeInfo.getDrawArea().height() / 2 - (getHeight() / 2)) < 20) {
                            top = (int) (getHeight() / 2 - activeInfo.getDrawArea().height() / 2);
                            mDrawHorizontalCenterLine = true;
                        } else {
                            mDrawHorizontalCenterLine = false;
                        }
                    } else {
                        // Entries allowed outside the view skip clamping but still snap to the
                        // centre.
                        if (Math.abs(left + activeInfo.getDrawArea().width() / 2 - (getWidth() / 2)) < 20) {
                            left = (int) (getWidth() / 2 - activeInfo.getDrawArea().width() / 2);
                            mDrawVerticalCenterLine = true;
                        } else {
                            mDrawVerticalCenterLine = false;
                        }

                        if (Math.abs(top + activeInfo.getDrawArea().height() / 2 - (getHeight() / 2)) < 20) {
                            top = (int) (getHeight() / 2 - activeInfo.getDrawArea().height() / 2);
                            mDrawHorizontalCenterLine = true;
                        } else {
                            mDrawHorizontalCenterLine = false;
                        }
                    }
                    RectF rect = new RectF(left, top, left + activeInfo.getDrawArea().width(), top + activeInfo.getDrawArea().height());
                    activeInfo.setDrawArea(rect);
                    // Keeps the guide offsets on the dragged entry's centre.
                    mCenterLinePosX = (int) activeInfo.getDrawArea().centerX() - getWidth() / 2;
                    mCenterLinePosY = (int) activeInfo.getDrawArea().centerY() - getHeight() / 2;
                } else if (dragPos == DRAG_POS_TITLE_ROTATE) {
                    RectF rect = activeInfo.getDrawArea();
                    if (rect == null) {
                        return false;
                    }
                    //delta degree
                    degree = (int) (FontLoader.angleOf(x, y, rect.centerX(), rect.centerY()) * 180 / Math.PI) - lastDegreeMove + degreeWhenDown;
                    // One wrap step into the 0 to 360 range; for example −20 becomes 340.
                    if (degree < 0) {
                        degree += 360;
                    } else if (degree > 360) {
                        degree -= 360;
                    }
                    // Within 5° of a multiple of 90 the angle snaps to it; at 0, 180 and 360 the
                    // horizontal guide shows, at 90 and 270 the vertical one.
                    if (Math.abs(degree) < 5) {
                        degree = 0;
                        mDrawHorizontalCenterLine = true;
                        mDrawVerticalCenterLine = false;
                    } else if (Math.abs(degree - 90) < 5) {
                        degree = 90;
                        mDrawHorizontalCenterLine = false;
                        mDrawVerticalCenterLine = true;
                    } else if (Math.abs(degree - 180) < 5) {
                        degree = 180;
                        mDrawHorizontalCenterLine = true;
                        mDrawVerticalCenterLine = false;
                    } else if (Math.abs(degree - 270) < 5) {
                        degree = 270;
                        mDrawHorizontalCenterLine = false;
                        mDrawVerticalCenterLine = true;
                    } else if (Math.abs(degree - 360) < 5) {
                        degree = 360;
                        mDrawHorizontalCenterLine = true;
                        mDrawVerticalCenterLine = false;
                    } else {
                        mDrawHorizontalCenterLine = false;
                        mDrawVerticalCenterLine = false;
                    }
                    mCenterLinePosX = (int) rect.centerX() - getWidth() / 2;
                    mCenterLinePosY = (int) rect.centerY() - getHeight() / 2;

                    activeInfo.setRotateDegree(degree);

                    //zoom
                    mCurrentDst = Math.sqrt((x - rect.centerX()) * (x - rect.centerX()) + (y - rect.centerY()) * (y - rect.centerY()));
                    double oldDst = Math.sqrt((mDownX - rect.centerX()) * (mDownX - rect.centerX()) + (mDownY - rect.centerY()) * (mDownY - rect.centerY()));

                    double scale = mCurrentDst * 1.0 / oldDst;

                    stickerCenterX = mDrawRectDown.centerX();
                    stickerCenterY = mDrawRectDown.centerY();

                    stickerNewWidth = (float) (mDrawRectDown.width() * scale);
                    stickerNewHeight = (float) (mDrawRectDown.height() * scale);

                    // With size limits the scale is recomputed so the smaller side is at least
                    // mMinIconSize or the larger side at most mMaxIconSize, keeping the aspect
                    // ratio. Example: 200 by 100 at scale 0.5 gives 100 by 50; with a minimum of
                    // 120 the height branch sets scale 1.2, giving 240 by 120.
                    if (activeInfo.isLimitSize()) {
                        if (stickerNewWidth <= stickerNewHeight && stickerNewWidth < activeInfo.mMinIconSize) {
                            scale = activeInfo.mMinIconSize / mDrawRectDown.width();

                            stickerNewWidth = (float) (mDrawRectDown.width() * scale);
                            stickerNewHeight = (float) (mDrawRectDown.height() * scale);
                        } else if (stickerNewHeight <= stickerNewWidth && stickerNewHeight < activeInfo.mMinIconSize) {
                            scale = activeInfo.mMinIconSize / mDrawRectDown.height();

                            stickerNewWidth = (float) (mDrawRectDown.width() * scale);
                            stickerNewHeight = (float) (mDrawRectDown.height() * scale);
                        } else if (stickerNewWidth >= stickerNewHeight && stickerNewWidth > activeInfo.mMaxIconSize) {
                            scale = activeInfo.mMaxIconSize / mDrawRectDown.width();

                            stickerNewWidth = (float) (mDrawRectDown.width() * scale);
                            stickerNewHeight = (float) (mDrawRectDown.height() * scale);
                        } else if (stickerNewHeight >= stickerNewWidth && stickerNewHeight > activeInfo.mMaxIconSize) {
                            scale = activeInfo.mMaxIconSize / mDrawRectDown.height();

                            stickerNewWidth = (float) (mDrawRectDown.width() * scale);
                            stickerNewHeight = (float) (mDrawRectDown.height() * scale);
                        }
                    }
                    // The new area is centred on the down centre, so scaling never moves the
                    // entry.
                    activeInfo.setDrawArea(new RectF(stickerCenterX - stickerNewWidth / 2, stickerCenterY - stickerNewHeight / 2,
                            stickerCenterX + stickerNewWidth / 2, stickerCenterY + stickerNewHeight / 2));
                }
                postInvalidate();
                break;
            // Ending the gesture hides the guides but keeps the selection.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrawVerticalCenterLine = false;
                mDrawHorizontalCenterLine = false;
                break;
        }

        return false;
    }

    /**
     * The touch point is rotated about the entry's centre by minus its angle and compared with the
     * unrotated icon rectangle. Coordinates are truncated to ints and edges are exclusive, so a
     * point on the border misses.
     */
    public boolean isDeleteIconTouched(MotionEvent event, EditInfo info) {
        if (mDeleteIconPos == null) {
            return false;
        }

        if (info.getDrawArea() == null) {
            return false;
        }
        double rad = (double) ((info.getRotateDegree() * Math.PI / 180));
        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        touchPoint = FontLoader.rotatePoint(touchPoint, new Point((int) info.getDrawArea().centerX(), (int) info.getDrawArea().centerY()), -rad);
        if (touchPoint.x < mDeleteIconPos.right && touchPoint.x > mDeleteIconPos.left && touchPoint.y < mDeleteIconPos.bottom && touchPoint.y > mDeleteIconPos.top) {
            return true;
        }

        return false;
    }

    /**
     * Same rotated test as the delete icon, against the edit icon rectangle.
     */
    public boolean isEditIconTouched(MotionEvent event, EditInfo info) {
        if (mEditIconPos == null) {
            return false;
        }

        if (info.getDrawArea() == null) {
            return false;
        }

        double rad = (double) ((info.getRotateDegree() * Math.PI / 180));

        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        touchPoint = FontLoader.rotatePoint(touchPoint, new Point((int) info.getDrawArea().centerX(), (int) info.getDrawArea().centerY()), -rad);
        if (touchPoint.x < mEditIconPos.right && touchPoint.x > mEditIconPos.left && touchPoint.y < mEditIconPos.bottom && touchPoint.y > mEditIconPos.top) {
            return true;
        }

        return false;
    }

    /**
     * Body hit: the rotated-back touch point must lie strictly inside the entry's own draw area;
     * no icon rectangle is needed.
     */
    public boolean isEnterEditMode(MotionEvent event, EditInfo info) {
        if (info.getDrawArea() == null) {
            return false;
        }
        double rad = (double) ((info.getRotateDegree() * Math.PI / 180));
        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        touchPoint = FontLoader.rotatePoint(touchPoint, new Point((int) info.getDrawArea().centerX(), (int) info.getDrawArea().centerY()), -rad);
        if (touchPoint.x < info.getDrawArea().right && touchPoint.x > info.getDrawArea().left && touchPoint.y < info.getDrawArea().bottom && touchPoint.y > info.getDrawArea().top) {
            return true;
        }

        return false;
    }

    /**
     * Same rotated test, against the rotate icon rectangle.
     */
    public boolean isRotateIconTouched(MotionEvent event, EditInfo info) {
        if (mRotateIconPos == null) {
            return false;
        }

        if (info.getDrawArea() == null) {
            return false;
        }

        double rad = (double) ((info.getRotateDegree() * Math.PI / 180));

        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        touchPoint = FontLoader.rotatePoint(touchPoint, new Point((int) info.getDrawArea().centerX(), (int) info.getDrawArea().centerY()), -rad);
        if (touchPoint.x < mRotateIconPos.right && touchPoint.x > mRotateIconPos.left && touchPoint.y < mRotateIconPos.bottom && touchPoint.y > mRotateIconPos.top) {
            return true;
        }
        return false;
    }

    /**
     * Draws a dashed frame 20 px outside the entry's area and centres icons on its corners: edit
     * at top-left only when the entry allows editing, delete at top-right, rotate at bottom-right.
     * Example: area (100,100,300,200) gives frame (80,80,320,220), and with size 60 a delete
     * rectangle of (290,50,350,110).
     */
    public void drawRect(Context context, Canvas canvas, EditInfo info) {
        RectF rect = info.getDrawArea();
        RectF drawRect = null;
        if (rect != null) {
            drawRect = new RectF();
            drawRect.left = rect.left;
            drawRect.top = rect.top;
            drawRect.right = rect.right;
            drawRect.bottom = rect.bottom;
        }
        if (drawRect != null) {
            drawRect.left -= 20;
            drawRect.top -= 20;
            drawRect.right += 20;
            drawRect.bottom += 20;
        }
        if (drawRect != null) {
            if (mEditIcon == null) {
                mEditIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
            }
            if (mRotateIcon == null) {
                mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
            }
            if (mDeleteIcon == null) {
                mDeleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
            }

            Paint rectPaint = new Paint();
            int lineColor = Color.parseColor("#FD4274");
            rectPaint.setColor(lineColor);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(2);
            // Dashes of 8 px drawn, 8 px gap.
            rectPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
            canvas.drawRect(drawRect, rectPaint);
            if (info.isEditEnable()) {
                mEditIconPos = new RectF(drawRect.left - mIconSize / 2, drawRect.top - mIconSize / 2, drawRect.left + mIconSize / 2, drawRect.top + mIconSize / 2);
                // The whole bitmap is scaled into the icon rectangle, so the drawn size follows
                // mIconSize, not the bitmap size.
                canvas.drawBitmap(mEditIcon, new Rect(0, 0, mEditIcon.getWidth(), mEditIcon.getHeight()), mEditIconPos, null);
            }

            mRotateIconPos = new RectF(drawRect.right - mIconSize / 2, drawRect.bottom - mIconSize / 2, drawRect.right + mIconSize / 2, drawRect.bottom + mIconSize / 2);
            canvas.drawBitmap(mRotateIcon, new Rect(0, 0, mRotateIcon.getWidth(), mRotateIcon.getHeight()), mRotateIconPos, null);

            mDeleteIconPos = new RectF(drawRect.right - mIconSize / 2, drawRect.top - mIconSize / 2, drawRect.right + mIconSize / 2, drawRect.top + mIconSize / 2);
            canvas.drawBitmap(mDeleteIcon, new Rect(0, 0, mDeleteIcon.getWidth(), mDeleteIcon.getHeight()), mDeleteIconPos, null);
        } else {
            mEditIconPos = null;
            mRotateIconPos = null;
            mDeleteIconPos = null;
        }
    }

    /**
     * Returns the list the view itself uses, so a caller's changes affect drawing and touch
     * handling directly.
     */
    public ArrayList<EditInfo> getEditInfos() {
        return mEditInfos;
    }

    /**
     * Appends to the current entries instead of replacing them; invalidate must be called on the
     * UI thread.
     */
    public void setLogoInfos(ArrayList<LogoInfo> infos) {
        if (infos != null) {
            mEditInfos.addAll(infos);
        }
        invalidate();
    }

}
