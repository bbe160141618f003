package com.lansosdk.box;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 设置聚焦相关的内容.
 *
 */
public final class FocusAreaMapper {

    /**
     * Camera focus and metering areas are represented in coordinates which range
     * from -1000 to 1000. We store the default value in this {@link RectF}.
     */
    private static final RectF DEFAULT_BOUNDS = new RectF(-1000, -1000, 1000, 1000);
    /**
     * Transforms from camera space to view space.  Note that due to mirroring, the X axis of
     * this matrix will be mirrored if the camera is front-facing.
     */
    private final Matrix transform;
    /**
     * Transforms from view space to camera space.  Note that due to mirroring, the X axis of
     * this matrix will be mirrored if the camera is front-facing.
     */
    private final Matrix inverseTransform;

    /**
     * Initializes a new {@link FocusAreaMapper}.
     */
    public FocusAreaMapper(boolean mirrorX, int orientation, RectF bounds) {
        // A zero width or height would make the transform impossible to invert.
        if (!(bounds.width() != 0 && bounds.height() != 0))
            throw new IllegalArgumentException("TF");

        // Calculate a Matrix that describes the transform from the canonical camera space
        // to view coordinates.
        Matrix transform = new Matrix();
        float sx = mirrorX ? -1 : 1;
        transform.setScale(sx, 1);  // passing a negative value to flip in front
        transform.postRotate(orientation);
        Matrix dimensionTransform = new Matrix();
        dimensionTransform.setRectToRect(DEFAULT_BOUNDS, bounds, Matrix.ScaleToFit.FILL);
        // Example with no mirror, orientation 0 and bounds 0,0,1080,1920: the camera point
        // (-1000,-1000) maps to (0,0) and (1000,1000) maps to (1080,1920).
        transform.setConcat(dimensionTransform, transform);  // the last item will be used first
        this.transform = transform;

        // Calculate the view to canonical transform
        Matrix inverseTransform = new Matrix();
        this.transform.invert(inverseTransform);
        this.inverseTransform = inverseTransform;
    }
    
    /**
     * enter a RectF in the view space as an argument, and get a RectF that represents the same
     * rectangle in the camera's coordinate system.
     */
    public final RectF toPreviewSpace(RectF rect) {
        // Returns a new rectangle and leaves the argument unchanged. Under rotation, mapRect gives
        // the axis-aligned bounding box.
        RectF result = new RectF();
        inverseTransform.mapRect(result, rect);
        return result;
    }

    
}
