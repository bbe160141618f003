/*
 * Shows one bitmap fitted and centred in the view, then lets the user pinch to zoom between that
 * fit scale and six times it, and drag with one finger to pan. onTouchEvent updates scale, pinch
 * focus, offsets and mode, then calls invalidate. onDraw picks a drawing routine by mode. The
 * drawing routines write back the offsets and displayed size, and the next touch uses them to
 * clamp panning. View size comes from onLayout. While zoomed past the fit scale, the parent is
 * asked not to intercept touches.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomImageView extends View {

    /**
     * Set only by setImageBitmap; while null, every draw routine returns without drawing.
     */
    private Bitmap bitmap;
    /**
     * Cached in onLayout, and only when the bounds changed.
     */
    private int viewWidth, viewHeight;
    private Matrix matrix = new Matrix();
    /**
     * Displayed size at the current scale, written by the draw routines; used to clamp panning
     * and, in drawZoomed, to decide whether an axis is centred.
     */
    private float imageWidth, imageHeight;
    /**
     * Midpoint of the two fingers from updateFocus; drawZoomed keeps this screen point over the
     * same bitmap point.
     */
    private float focusX, focusY;
    /**
     * Finger distance at the last applied zoom step; the new distance divided by it gives
     * scaleFactor.
     */
    private double lastSpread;
    /**
     * -1 in both means no previous pan point, so the next one-finger move starts with a zero
     * delta.
     */
    private float lastX = -1, lastY = -1;
    private float deltaX, deltaY;
    /**
     * Screen position of the bitmap's top-left corner; on an axis wider than the view it stays
     * between viewSize - imageSize and 0.
     */
    private float offsetX, offsetY;
    /**
     * minScale is the fit scale set by drawFitToView and is the zoom floor; scale is clamped to
     * [minScale, 6 * minScale].
     */
    private float minScale, scale;
    /**
     * Ratio of this zoom step's scale to the previous one.
     */
    private float scaleFactor;
    /**
     * Set by onTouchEvent and read by onDraw to choose how to draw.
     */
    private static final int MODE_CENTER = 1;
    private static final int MODE_ZOOM_OUT = 3;
    private static final int MODE_ZOOM_IN = 2;
    private static final int MODE_PANNED = 4;
    private int mode = MODE_CENTER;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centres a bitmap that fits; otherwise scales down by the axis that overflows by the larger ratio and
     * centres along the other. Example: 2000x1000 in 1000x800 gives scale 0.5 and offsetY 150.
     */
    private void drawFitToView(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float x = 0, y = 0;
        matrix.reset();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
            x = (viewWidth - bitmap.getWidth()) / 2.0f;
            y = (viewHeight - bitmap.getHeight()) / 2.0f;
            matrix.postTranslate(x, y);
            offsetX = x;
            offsetY = y;
            minScale = 1;
            scale = 1;
            imageWidth = bitmapWidth;
            imageHeight = bitmapHeight;
        } else {
            if (bitmapWidth / (viewWidth * 1.0f) > bitmapHeight / (viewHeight * 1.0f)) {
                float scale = viewWidth / (bitmapWidth * 1.0f);
                matrix.postScale(scale, scale);
                offsetY = (viewHeight - bitmapHeight * scale) / 2;
                matrix.postTranslate(x, offsetY);
                minScale = scale;
                this.scale = scale;
            } else {
                float scale = viewHeight / (bitmapHeight * 1.0f);
                matrix.postScale(scale, scale);
                offsetX = (viewWidth - bitmapWidth * scale) / 2;
                matrix.postTranslate(offsetX, y);
                minScale = scale;
                this.scale = scale;
            }
            imageWidth = bitmapWidth * minScale;
            imageHeight = bitmapHeight * minScale;
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Draws at the offset already moved and clamped in onTouchEvent, so the offset here is not
     * checked again.
     */
    private void drawPanned(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Scales the bitmap and solves the offset so the focus point stays still: x = focus - (focus -
     * offset) * factor. An axis still narrower than the view (by the size before this step) is
     * centred instead. The offset and size are stored for the next pan or zoom.
     */
    private void drawZoomed(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        float x, y;
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        if (imageWidth < viewWidth) {
            x = (viewWidth - scaledWidth) / 2;
        } else {
            // Example: offsetX -100, focusX 500, factor 1.2 gives -120 - 100 = -220, so the bitmap
            // point under the fingers (600 / old scale) stays put.
            x = offsetX * scaleFactor + focusX * (1 - scaleFactor);
            if (x > 0) {
                x = 0;
            } else if (viewWidth - x > scaledWidth) {
                x = viewWidth - scaledWidth;
            }
        }
        if (imageHeight < viewHeight) {
            y = (viewHeight - scaledHeight) / 2;
        } else {
            y = offsetY * scaleFactor + focusY * (1 - scaleFactor);
            if (y > 0) {
                y = 0;
            } else if (viewHeight - y > scaledHeight) {
                y = viewHeight - scaledHeight;
            }
        }
        matrix.postTranslate(x, y);
        offsetX = x;
        offsetY = y;
        imageWidth = scaledWidth;
        imageHeight = scaledHeight;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both zoom directions share one routine, because scale and scaleFactor already carry the
        // direction.
        switch (mode) {
            case MODE_CENTER:
                drawFitToView(canvas);
                break;
            case MODE_PANNED:
                drawPanned(canvas);
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawZoomed(canvas);
                break;
            default:
                break;
        }
        if (mode != MODE_PANNED && mode != MODE_ZOOM_IN && mode != MODE_ZOOM_OUT && bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At the fit scale the parent may take the gesture; once zoomed, this view keeps it so
        // drags pan the image.
        if (minScale == scale) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            // The starting distance is recorded only when a second finger lands; further fingers
            // are ignored.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpread = spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Two pointers zoom and one pointer pans.
                if (event.getPointerCount() == 2) {
                    updateFocus(event);
                    double spread = spacing(event);
                    if (spread > lastSpread) {
                        mode = MODE_ZOOM_IN;
                    } else {
                        mode = MODE_ZOOM_OUT;
                    }
                    // A step is applied only while there is room in that direction. Example:
                    // minScale 0.5 caps scale at 3.0, so 2.8 * 1.2 = 3.36 is clamped to 3.0.
                    if ((mode == MODE_ZOOM_IN && scale < minScale * 6) || (mode == MODE_ZOOM_OUT && scale > minScale)) {
                        scaleFactor = (float) (spread / lastSpread);
                        scale *= scaleFactor;
                        if (scale > minScale * 6) {
                            scale = minScale * 6;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        invalidate();
                        // Updated only when a step is applied, so a blocked step measures the next
                        // ratio from the older spread.
                        lastSpread = spread;
                    }
                } else if (event.getPointerCount() == 1) {
                    float x, y;
                    x = event.getX();
                    y = event.getY();
                    // The first move of a drag takes its own point as the previous one, so the
                    // image does not jump.
                    if (lastX == -1 && lastY == -1) {
                        lastX = x;
                        lastY = y;
                    }
                    mode = MODE_PANNED;
                    deltaX = x - lastX;
                    deltaY = y - lastY;
                    // The whole delta on an axis is dropped if it would pull an edge inside the
                    // view. On a centred, narrower axis the offset is positive, so that axis never
                    // pans.
                    if (offsetX + deltaX > 0) {
                        deltaX = 0;
                    } else if (viewWidth - (offsetX + deltaX) > imageWidth) {
                        deltaX = 0;
                    }
                    if (offsetY + deltaY > 0) {
                        deltaY = 0;
                    } else if (viewHeight - (offsetY + deltaY) > imageHeight) {
                        deltaY = 0;
                    }
                    offsetX += deltaX;
                    offsetY += deltaY;
                    invalidate();
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting pointer, so 2 means one finger remains;
                // clearing the last point makes its next move start a fresh pan.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Falls through into default.
                lastX = -1;
                lastY = -1;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 设置图片
     */
    public void setImageBitmap(Bitmap image) {
        // Returns to fit mode. Both offsets are zeroed because drawFitToView sets only one axis's
        // offset when it scales down.
        bitmap = image;
        mode = MODE_CENTER;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    /**
     * Straight-line distance between pointers 0 and 1.
     */
    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void updateFocus(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }
}
