package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valnero.animation.R;

/**
 * Touch layer over the draw pad that edits the window in which the video is shown over a
 * background. The post rect is the window in pad pixels; the visible rect is the part of the
 * video layer shown in it, in fractions (0..1) of the layer. Dragging inside the window moves it,
 * dragging its edges or corners crops it, and dragging the hand in its middle pans the video
 * under the still window.
 */
public class DrawPadTouchView extends FrameLayout {

    public interface OnRectChangeListener {
        /**
         * The video was panned: the layer moves by dx, dy pixels and shows visibleRect.
         */
        void onChangingVisibleRect(RectF visibleRect, float dx, float dy);

        /**
         * The window, and with it the layer, moved to postRect.
         */
        void onMove(RectF postRect);

        /**
         * The window was cropped to postRect, showing visibleRect of the layer.
         */
        void onCrop(RectF visibleRect, RectF postRect);
    }

    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_PAN = 2;
    public static final int MODE_CROP = 3;

    public View mFrame;
    public View mMoveHand;
    public RectF mVisibleRect;
    public RectF mPostRect;
    public OnRectChangeListener mListener;

    public int mMode = MODE_NONE;
    // 裁剪时被拖动的边
    public boolean mCropLeft, mCropTop, mCropRight, mCropBottom;
    public float mLastX, mLastY;
    public float mEdgeSize;
    public float mMinSize;

    public DrawPadTouchView(Context context) {
        super(context);
        init();
    }

    public DrawPadTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawPadTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must be inflated before the frame and the hand can be looked up.
        inflate(getContext(), R.layout.draw_pad_touch_view, this);
        mFrame = findViewById(R.id.video_position_frame);
        mMoveHand = findViewById(R.id.move_hand);
        float density = getResources().getDisplayMetrics().density;
        // The touch band is 20 dp on each side of a border, and a cropped window stays at least 40
        // dp wide and high.
        mEdgeSize = 20 * density;
        mMinSize = 40 * density;
    }

    public void setRects(RectF visibleRect, RectF postRect, OnRectChangeListener listener) {
        // Copies, so that drags never change the caller's rects.
        mVisibleRect = new RectF(visibleRect);
        mPostRect = new RectF(postRect);
        mListener = listener;
        updateFrame();
    }

    /**
     * Moves the window so that its top is at the given y, as if it had been dragged there.
     */
    public void setTopMargin(int top) {
        if (mPostRect == null) {
            return;
        }
        // Only the top moves, and it is not clamped to the view.
        mPostRect.offsetTo(mPostRect.left, top);
        updateFrame();
        if (mListener != null) {
            mListener.onMove(new RectF(mPostRect));
        }
    }

    private void updateFrame() {
        // This assumes the frame sits directly in this FrameLayout. Margins and size are cut down
        // to whole pixels.
        LayoutParams params = (LayoutParams) mFrame.getLayoutParams();
        params.leftMargin = (int) mPostRect.left;
        params.topMargin = (int) mPostRect.top;
        params.width = (int) mPostRect.width();
        params.height = (int) mPostRect.height();
        mFrame.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMode = hitMode(x, y);
                mLastX = x;
                mLastY = y;
                // Refusing the down event means the rest of the gesture is not delivered here, so
                // touches away from the window reach the views below.
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_NONE) {
                    return false;
                }
                // Deltas run from the previous event, not from the down point, so each step is
                // clamped on its own.
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                if (mMode == MODE_MOVE) {
                    move(dx, dy);
                } else if (mMode == MODE_PAN) {
                    pan(dx, dy);
                } else {
                    crop(dx, dy);
                }
                updateFrame();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        return false;
    }

    /**
     * Edges and corners take a band of mEdgeSize on both sides of the window's border; the hand
     * pans; the rest of the window moves it. Touches outside are not taken.
     */
    private int hitMode(float x, float y) {
        if (mPostRect == null || mListener == null) {
            return MODE_NONE;
        }
        RectF outer = new RectF(mPostRect);
        outer.inset(-mEdgeSize, -mEdgeSize);
        if (!outer.contains(x, y)) {
            return MODE_NONE;
        }
        mCropLeft = Math.abs(x - mPostRect.left) < mEdgeSize;
        // When the window is narrower than two bands, the left edge wins over the right, and the
        // top wins over the bottom.
        mCropRight = !mCropLeft && Math.abs(x - mPostRect.right) < mEdgeSize;
        mCropTop = Math.abs(y - mPostRect.top) < mEdgeSize;
        mCropBottom = !mCropTop && Math.abs(y - mPostRect.bottom) < mEdgeSize;
        if (mCropLeft || mCropRight || mCropTop || mCropBottom) {
            return MODE_CROP;
        }
        // 手型图标在窗口正中
        if (Math.abs(x - mPostRect.centerX()) < mMoveHand.getWidth() / 2f
                && Math.abs(y - mPostRect.centerY()) < mMoveHand.getHeight() / 2f) {
            return MODE_PAN;
        }
        return MODE_MOVE;
    }

    /**
     * Moves the window, kept inside the view.
     */
    private void move(float dx, float dy) {
        // For example, with left at 10 a drag of -30 becomes -10, and the window stops at the
        // view's edge.
        dx = Math.max(-mPostRect.left, Math.min(getWidth() - mPostRect.right, dx));
        dy = Math.max(-mPostRect.top, Math.min(getHeight() - mPostRect.bottom, dy));
        mPostRect.offset(dx, dy);
        mListener.onMove(new RectF(mPostRect));
    }

    /**
     * Moves the layer under the still window; the visible rect moves the other way and stays
     * within the layer.
     */
    private void pan(float dx, float dy) {
        // The layer size in pixels is the window size over the visible fraction. A 300 px window
        // showing 0.5 of the layer means a 600 px layer.
        float layerWidth = mPostRect.width() / mVisibleRect.width();
        float layerHeight = mPostRect.height() / mVisibleRect.height();
        // The visible rect may not pass 0 on the left or 1 on the right. With left 0.2, right 0.7
        // and a 600 px layer, dx is held within -180 to 120.
        dx = Math.max((mVisibleRect.right - 1) * layerWidth, Math.min(mVisibleRect.left * layerWidth, dx));
        dy = Math.max((mVisibleRect.bottom - 1) * layerHeight, Math.min(mVisibleRect.top * layerHeight, dy));
        mVisibleRect.offset(-dx / layerWidth, -dy / layerHeight);
        mListener.onChangingVisibleRect(new RectF(mVisibleRect), dx, dy);
    }

    /**
     * Moves the dragged edges; the layer stays, so each edge may go out to the layer's border and
     * in until the window is mMinSize.
     */
    private void crop(float dx, float dy) {
        // The layer size is taken before any edge moves. Each edge then moves both rects in the
        // same proportion, which keeps the scale.
        float layerWidth = mPostRect.width() / mVisibleRect.width();
        float layerHeight = mPostRect.height() / mVisibleRect.height();
        if (mCropLeft) {
            // A negative d moves out until the visible left reaches 0 of the layer. A positive d
            // moves in until the width is mMinSize.
            float d = Math.max(-mVisibleRect.left * layerWidth, Math.min(mPostRect.width() - mMinSize, dx));
            mPostRect.left += d;
            mVisibleRect.left += d / layerWidth;
        } else if (mCropRight) {
            // This mirrors the left edge: out until the visible right reaches 1, in until the
            // width is mMinSize.
            float d = Math.max(mMinSize - mPostRect.width(), Math.min((1 - mVisibleRect.right) * layerWidth, dx));
            mPostRect.right += d;
            mVisibleRect.right += d / layerWidth;
        }
        if (mCropTop) {
            float d = Math.max(-mVisibleRect.top * layerHeight, Math.min(mPostRect.height() - mMinSize, dy));
            mPostRect.top += d;
            mVisibleRect.top += d / layerHeight;
        } else if (mCropBottom) {
            float d = Math.max(mMinSize - mPostRect.height(), Math.min((1 - mVisibleRect.bottom) * layerHeight, dy));
            mPostRect.bottom += d;
            mVisibleRect.bottom += d / layerHeight;
        }
        mListener.onCrop(new RectF(mVisibleRect), new RectF(mPostRect));
    }
}
