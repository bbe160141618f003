/*
 * Keeps a crop rectangle in image pixels and maps it through the ImageView's image matrix whenever
 * it is hit-tested or drawn. The host view calls getHandleAt on touch down, feeds move deltas with
 * that handle to drag, and calls draw from its own drawing. All three do nothing while the mode is
 * None. Mode changes bracket an adjustment and report the rectangle's aspect and its share of the
 * image area to the listener. With the size limited, moves are clamped and resizes are clipped to
 * the image bounds.
 */
package com.dalmeren.picture.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 裁剪框：框的位置按图片的像素记，画的时候按图片视图的矩阵换到屏幕上。
 * 拖动边或角改变大小，拖动框内移动；限制大小时框不出图片。
 */
public class CropHelper {

    /** 没有碰到框 */
    public static final int HANDLE_NONE = 1;
    /**
     * Edge flags are distinct bits, so a corner is the sum of two of them; top-left is 2 | 8 = 10.
     */
    public static final int HANDLE_LEFT = 2;
    public static final int HANDLE_RIGHT = 4;
    public static final int HANDLE_TOP = 8;
    public static final int HANDLE_BOTTOM = 16;
    /** 框内，拖动时移动整个框 */
    public static final int HANDLE_MOVE = 32;

    /** 最小边长，图片像素 */
    private static final float MIN_SIZE = 16f;
    /** 手指离边多近算碰到边，屏幕像素 */
    private static final float TOUCH_SLOP = 24f;

    public enum Mode {None, Grow}

    /** 手柄画在四个角还是四条边的中点 */
    public enum Handle {Corner, Side}

    public interface Listener {
        /**
         * 开始调整；value是框的宽高比，ratioValue是框占图片面积的比例
         */
        void onCropStart(float value, float ratioValue);

        /**
         * 结束调整，参数同onCropStart
         */
        void onCropEnd(float value, float ratioValue);
    }

    private final ImageView view;
    private final RectF imageRect;
    private final RectF cropRect;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Mode mode = Mode.None;
    private Handle handleLocation = Handle.Corner;
    /**
     * The constructor does not clamp the starting rectangle. Only setLimitSize(true) and later
     * drags keep it inside the image.
     */
    private boolean limitSize = true;
    private Listener listener;

    /**
     * @param view     显示图片的视图
     * @param imageWidth  图片宽
     * @param imageHeight 图片高
     * @param cropRect 开始的框，图片像素
     */
    public CropHelper(ImageView view, int imageWidth, int imageHeight, RectF cropRect) {
        this.view = view;
        this.imageRect = new RectF(0, 0, imageWidth, imageHeight);
        this.cropRect = new RectF(cropRect);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x88000000);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 进入Grow时开始调整，回到None时结束调整；None时不画框，也不响应拖动
     */
    public void setMode(Mode mode) {
        // A repeated mode is ignored. With only two modes, the listener gets one start and one end
        // per adjustment.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (listener != null) {
            if (mode == Mode.Grow) {
                listener.onCropStart(aspect(), areaRatio());
            } else {
                listener.onCropEnd(aspect(), areaRatio());
            }
        }
    }

    public void setHandleLocation(Handle handleLocation) {
        this.handleLocation = handleLocation;
        view.invalidate();
    }

    /**
     * true时框不能超出图片
     */
    public void setLimitSize(boolean limitSize) {
        this.limitSize = limitSize;
        if (limitSize) {
            // First the rectangle is shifted back inside the image without changing its size. For
            // an image 1000 wide and a rectangle from -50 to 300, dx is 50 - 0 = 50, giving 0 to
            // 350. The intersect then trims any part that is still larger than the image.
            cropRect.offset(Math.max(0, imageRect.left - cropRect.left) - Math.max(0, cropRect.right - imageRect.right),
                    Math.max(0, imageRect.top - cropRect.top) - Math.max(0, cropRect.bottom - imageRect.bottom));
            cropRect.intersect(imageRect);
            view.invalidate();
        }
    }

    /**
     * 框在图片里的位置，图片像素；不限制大小时可以超出图片
     */
    public Rect getRect() {
        // Each edge is rounded to the nearest pixel, and every call returns a new Rect.
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    /**
     * 屏幕上(x, y)碰到的是哪条边、哪个角(几个HANDLE_*相加)，框内为HANDLE_MOVE，都不是为HANDLE_NONE
     */
    public int getHandleAt(float x, float y) {
        if (mode == Mode.None) {
            return HANDLE_NONE;
        }
        RectF r = screenRect();
        // An edge counts as hit only within TOUCH_SLOP of the rectangle's span on the other axis.
        // A point far out along the extension of a line does not grab that edge.
        boolean vertical = y >= r.top - TOUCH_SLOP && y < r.bottom + TOUCH_SLOP;
        boolean horizontal = x >= r.left - TOUCH_SLOP && x < r.right + TOUCH_SLOP;
        int handle = 0;
        // A point near two edges sets both bits and so makes a corner. On a rectangle drawn very
        // small, left and right can both be set.
        if (vertical && Math.abs(x - r.left) < TOUCH_SLOP) {
            handle |= HANDLE_LEFT;
        }
        if (vertical && Math.abs(x - r.right) < TOUCH_SLOP) {
            handle |= HANDLE_RIGHT;
        }
        if (horizontal && Math.abs(y - r.top) < TOUCH_SLOP) {
            handle |= HANDLE_TOP;
        }
        if (horizontal && Math.abs(y - r.bottom) < TOUCH_SLOP) {
            handle |= HANDLE_BOTTOM;
        }
        // Edge hits take priority. Only a point inside the rectangle that hits no edge becomes a
        // move.
        if (handle == 0 && r.contains(x, y)) {
            handle = HANDLE_MOVE;
        }
        return handle == 0 ? HANDLE_NONE : handle;
    }

    /**
     * 按屏幕上移动的距离拖动边、角或整个框
     */
    public void drag(int handle, float dx, float dy) {
        if (mode == Mode.None || handle == HANDLE_NONE) {
            return;
        }
        // Screen deltas are divided by the matrix scale to get image pixels; translation does not
        // change a delta. At scale 0.5, a 10-pixel drag becomes 20 image pixels.
        float[] scale = new float[9];
        view.getImageMatrix().getValues(scale);
        dx /= scale[Matrix.MSCALE_X];
        dy /= scale[Matrix.MSCALE_Y];
        if (handle == HANDLE_MOVE) {
            if (limitSize) {
                // The shift is clamped so no edge passes the image. With left at 20, a dx of -50
                // becomes -20.
                dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
                dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            }
            cropRect.offset(dx, dy);
        } else {
            if ((handle & HANDLE_LEFT) != 0) {
                // Each edge stops MIN_SIZE short of the opposite edge, so a resize keeps at least
                // 16 image pixels before any clipping.
                cropRect.left = Math.min(cropRect.left + dx, cropRect.right - MIN_SIZE);
            }
            if ((handle & HANDLE_RIGHT) != 0) {
                cropRect.right = Math.max(cropRect.right + dx, cropRect.left + MIN_SIZE);
            }
            if ((handle & HANDLE_TOP) != 0) {
                cropRect.top = Math.min(cropRect.top + dy, cropRect.bottom - MIN_SIZE);
            }
            if ((handle & HANDLE_BOTTOM) != 0) {
                cropRect.bottom = Math.max(cropRect.bottom + dy, cropRect.top + MIN_SIZE);
            }
            if (limitSize) {
                // A resize is clipped rather than shifted, so an edge dragged past the image stops
                // at the image border.
                cropRect.intersect(imageRect);
            }
        }
        view.invalidate();
    }

    /**
     * 框外罩一层暗色，画出框和手柄
     */
    public void draw(Canvas canvas) {
        if (mode == Mode.None) {
            return;
        }
        RectF r = screenRect();
        // Four bands shade everything outside the frame. The left and right bands cover only the
        // frame's height, so the corners are not shaded twice.
        canvas.drawRect(0, 0, view.getWidth(), r.top, shadePaint);
        canvas.drawRect(0, r.bottom, view.getWidth(), view.getHeight(), shadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
        canvas.drawRect(r.right, r.top, view.getWidth(), r.bottom, shadePaint);
        canvas.drawRect(r, framePaint);
        // Handle circles have a radius of half the touch slop, 12 screen pixels.
        float radius = TOUCH_SLOP / 2;
        if (handleLocation == Handle.Corner) {
            canvas.drawCircle(r.left, r.top, radius, framePaint);
            canvas.drawCircle(r.right, r.top, radius, framePaint);
            canvas.drawCircle(r.left, r.bottom, radius, framePaint);
            canvas.drawCircle(r.right, r.bottom, radius, framePaint);
        } else {
            canvas.drawCircle(r.centerX(), r.top, radius, framePaint);
            canvas.drawCircle(r.centerX(), r.bottom, radius, framePaint);
            canvas.drawCircle(r.left, r.centerY(), radius, framePaint);
            canvas.drawCircle(r.right, r.centerY(), radius, framePaint);
        }
    }

    private RectF screenRect() {
        RectF r = new RectF(cropRect);
        // mapRect applies the current image matrix, so the frame follows any zoom or pan of the
        // image.
        view.getImageMatrix().mapRect(r);
        return r;
    }

    private float aspect() {
        // Width over height; a 400 by 300 rectangle gives 1.33.
        return cropRect.width() / cropRect.height();
    }

    private float areaRatio() {
        // A 500 by 500 rectangle on a 1000 by 1000 image gives 0.25.
        return cropRect.width() * cropRect.height() / (imageRect.width() * imageRect.height());
    }
}
