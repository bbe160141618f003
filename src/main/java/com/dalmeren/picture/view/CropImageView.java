/*
 * An image view that draws a CropHelper's crop overlay over the image and turns single-finger
 * touches into handle drags on that helper. On ACTION_DOWN it asks the helper which handle lies
 * under the finger, drags that handle by incremental deltas on ACTION_MOVE, and on ACTION_UP
 * reports confirm or cancel to the CropListener and marks the crop changed. The helper's start and
 * end callbacks are relayed to the same listener, touches also go to an optional MosaicView, and
 * the crop rect can be read back in pixels or as fractions of the image rect.
 */
package com.dalmeren.picture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CropImageView extends AppCompatImageView {

    /**
     * One listener receives the helper's drag start and end as well as confirm and cancel.
     */
    public interface CropListener extends CropHelper.Listener {
        void onCropConfirm();
        void onCropCancel();
    }

    private CropListener listener;

    private MosaicView mosaicView;

    private Paint paint;
    private boolean cropChanged = false;
    private Rect imageRect;

    /**
     * Public and nullable; while null, no overlay is drawn, no crop rect is returned and touches
     * do nothing beyond the mosaic forwarding.
     */
    public CropHelper cropHelper;
    // handle under the current touch, 1 when no handle was hit
    private int activeHandle;
    /**
     * Finger position at the previous event, so each move drags by the distance since then.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Id of the pointer that started the drag; moves from other pointers are ignored.
     */
    private int pointerId;
    private RectF cropRatioRect;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Transparent zero-width stroke used by onDraw when there is no helper, so nothing visible
        // is drawn.
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(0);
    }

    public boolean isCropChanged() {
        return cropChanged;
    }

    public void setCropHelper(CropHelper cropHelper) {
        this.cropHelper = cropHelper;
        // The relay reads listener on each callback, so a listener set after the helper still
        // receives events.
        this.cropHelper.setListener(new CropHelper.Listener() {
            @Override
            public void onCropStart(float value, float ratioValue) {
                if (listener != null) {
                    listener.onCropStart(value, ratioValue);
                }
            }

            @Override
            public void onCropEnd(float value, float ratioValue) {
                if (listener != null) {
                    listener.onCropEnd(value, ratioValue);
                }
            }
        });
        invalidate();
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
    }

    private boolean isImageRectEmpty() {
        return imageRect == null
                || imageRect.width() <= 0
                || imageRect.height() <= 0;
    }

    /**
     * Entering puts the helper in Grow mode, leaving puts it in None; setEnabled drives this.
     */
    private void setHighlightMode(boolean entering) {
        if (cropHelper == null) return;
        if (entering) {
            cropHelper.setMode(CropHelper.Mode.Grow);
        } else {
            cropHelper.setMode(CropHelper.Mode.None);
        }
        invalidate();
    }

    /**
     * Dropping the helper removes the overlay and makes getCropRect and getCropRatioRect return
     * null until a new helper is set.
     */
    public void resetCrop() {
        cropChanged = false;

        if (cropHelper != null) {
            cropHelper = null;
            invalidate();
        }
    }

    @Nullable
    public RectF getCropRatioRect() {
        // 获取当前选择框的rect在原图中的比例
        Rect rect = getCropRect();
        // Each side is divided by the image rect's size, e.g. crop (100, 50, 300, 250) on a 400 by
        // 500 image rect gives (0.25, 0.1, 0.75, 0.5). Null when there is no crop or the image
        // rect is unset or empty.
        if (rect == null || isImageRectEmpty()) {
            return null;
        }
        RectF ratioRect = new RectF(
                rect.left*1.0f/imageRect.width(),
                rect.top*1.0f/imageRect.height(),
                (rect.right*1.0f)/imageRect.width(),
                (rect.bottom*1.0f)/imageRect.height()
        );
        return ratioRect;
    }

    @Nullable
    public Rect getCropRect() {
        if (cropHelper == null) return null;
        return cropHelper.getRect();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (cropHelper != null) {
            cropHelper.draw(canvas);
        }
        else {
            canvas.drawPoint(0, 0, paint);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A disabled view falls back to default handling and doesn't forward to the mosaic view.
        if (!isEnabled()) return super.onTouchEvent(event);
        if (mosaicView != null) {
            mosaicView.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            // A second finger clears the active handle, so the rest of the gesture drags nothing.
            case MotionEvent.ACTION_POINTER_DOWN:
                activeHandle = 1;
                break;
            case MotionEvent.ACTION_DOWN:
                if (cropHelper != null) {
                    activeHandle = cropHelper.getHandleAt(event.getX(), event.getY());
                    if (activeHandle != 1) {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        pointerId = event.getPointerId(event.getActionIndex());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single-pointer move from the pointer that started the drag moves the
                // handle; for a move event the action index is 0.
                if (event.getPointerCount() == 1 && cropHelper != null && event.getPointerId(event.getActionIndex()) == pointerId) {
                    if (activeHandle != 1) {
                        cropHelper.drag(activeHandle, event.getX() - lastTouchX, event.getY() - lastTouchY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropHelper != null) {
                    if (activeHandle != 1) {
                        if (listener != null) {
                            // Releasing on handle 32 confirms and releasing after any other hit
                            // handle cancels; either way cropChanged becomes true.
                            if (activeHandle == 32) {
                                listener.onCropConfirm();
                            }
                            else {
                                listener.onCropCancel();
                            }
                        }
                        cropChanged = true;
                    }
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setCropRatioRect(RectF rect) {
        if (rect == null) return;
        // A rect wider or taller than one unit is replaced by the full unit rect; null is ignored.
        if (rect.width() > 1 || rect.height() > 1) {
            cropRatioRect = new RectF(0f, 0f, 1f, 1f);
            return;
        }
        cropRatioRect = rect;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setHighlightMode(enabled);
    }

    public void setHandleLocation(CropHelper.Handle location) {
        if (cropHelper == null) return;
        cropHelper.setHandleLocation(location);
    }

    /**
     * Size reference for getCropRatioRect; null is ignored, so an earlier rect stays.
     */
    public void setImageRect(Rect rect) {
        if (rect == null) return;
        this.imageRect = rect;
    }

    public void setLimitSize(boolean limit) {
        if (cropHelper == null) return;
        cropHelper.setLimitSize(limit);
    }

    public void setMosaicView(MosaicView mosaicView) {
        this.mosaicView = mosaicView;
    }

    public void setOnCropImageViewListener(CropListener listener) {
        this.listener = listener;
    }


}
