/*
 * Lets the user pan the image with one finger and pinch-zoom it with two; both gestures change one
 * Matrix that is applied to the image. Every event goes to the ScaleGestureDetector first, and the
 * switch then tracks the last touch point for panning. applyMatrix pushes the matrix to the view
 * and sets the edited flag, so isEdited turns true after the first change.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可用手指拖动和双指缩放的图片；动过之后isEdited为true
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Starts as the identity, so the image is drawn unscaled at the top-left until the first
     * gesture.
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private boolean edited;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the focus point keeps the spot between the fingers still while
                // zooming.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public boolean isEdited() {
        return edited;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning during a pinch or while more than one finger is down.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last point is updated even when no pan was applied, so the next
                // single-finger move doesn't jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from the other one: if pointer 0 leaves,
                // pointer 1 is kept, otherwise pointer 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
        }
        // Always consuming the event keeps the later move and up events coming to this view.
        return true;
    }

    private void applyMatrix() {
        edited = true;
        setImageMatrix(imageMatrix);
    }
}
