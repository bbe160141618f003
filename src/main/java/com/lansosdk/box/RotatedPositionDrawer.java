/*
 * Builds a model matrix from an anchor, a rotation, a scale value and a translation. It combines
 * that matrix with the caller's matrix and draws a RotatedVertexGeometry quad through a
 * RegionColorFilter. Each setter takes the lock and sets matrixDirty to false. computeMatrix
 * rebuilds only while the flag is false and then sets it true, so true means the cached matrix is
 * current.
 */
package com.lansosdk.box;

/**
 * 用GPU渲染纹理, 实现移动和旋转.
 */
public final class RotatedPositionDrawer {
    private RotatedVertexGeometry transform = new RotatedVertexGeometry();
    private float originX = 0f;
    private float originY = 0f;
    private float scale = 1.0f;
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * -1 on both axes marks "unset". computeMatrix replaces a -1 axis with 0 and stores it, so
     * after the first build setAnchorIfUnset no longer has any effect.
     */
    private float anchorX = -1.0f;
    private float anchorY = -1.0f;
    private float tmpMatrix[] = new float[16];

    private float depth = 8.0f;
    private float[] matrix = new float[16];
    private boolean matrixDirty = false;
    private float rotation;

    /**
     * The rebuild starts from MatrixHelper.setIdentityTranslate and translates by the anchor. It
     * applies a rotation with the scale value only when the rotation is non-zero, then passes
     * translateX and translateY to MatrixHelper.scale.
     */
    private float[] computeMatrix() {
        synchronized (this) {
            if (!matrixDirty) {
                MatrixHelper.setIdentityTranslate(matrix);
                anchorX = (anchorX != -1.0f) ? anchorX : 0f;
                anchorY = (anchorY != -1.0f) ? anchorY : 0f;
                MatrixHelper.translate(matrix, anchorX, anchorY);
                if (rotation != 0f) {
                    MatrixHelper.rotate(matrix, rotation, scale);
                }
                MatrixHelper.scale(matrix, translateX, translateY);
                matrixDirty = true;
            }
            return matrix;
        }
    }

    protected final float getTranslateX() {
        return translateX;
    }

    /**
     * 设置角度
     * 
     * @param degrees
     *            角度, 会被规范到[0,360)
     */
    protected final void setRotation(float degrees) {
        // Folds degrees into [0, 360); for example, 450 becomes 90 and -30 becomes 330. It also
        // resets the origin to 0 and the scale to 1.0.
        synchronized (this) {
            while (degrees >= 360.0f)
                degrees -= 360.0f;
            while (degrees < 0.0f)
                degrees += 360.0f;
            rotation = degrees;
            originX = 0.0f;
            originY = 0.0f;
            scale = 1.0f;
            matrixDirty = false;
        }
    }

    /**
     * 设置位移
     * 
     * @param tX
     *            x
     * @param tY
     *            y
     */
    protected final void setTranslation(float tX, float tY) {
        synchronized (this) {
            translateX = tX;
            translateY = tY;
            matrixDirty = false;
        }
    }

    /**
     * 渲染出来.
     * 
     * @param colorFilter
     *            目标滤镜
     * @param matrix
     *            矩阵
     * @param textureId
     *            帧纹理ID.
     */
    public final void draw(RegionColorFilter colorFilter, float[] matrix, int textureId) {
        // A texture id of -1 is logged and nothing is drawn.
        if (textureId == -1) {
            LSOLog.e(" draw GPU is error texture id -1;");
            return;
        }
        // tmpMatrix is a reused field that receives the caller's matrix and the model matrix, in
        // that argument order.
        MatrixHelper.multiply(tmpMatrix, matrix, computeMatrix());
        // The texture matrix is the identity; texture coordinates come from transform.texBuffer,
        // which setFlip changes.
        colorFilter.draw(tmpMatrix, RotatedVertexGeometry.getVertexBuffer(), RotatedVertexGeometry.getCoordCount(),
                GlHelper.IDENTITY_MATRIX, transform.texBuffer, textureId);
    }

    protected final void setFlip(boolean flipH, boolean flipV) {
        transform.applyFlip(flipH, flipV);
    }

    protected final void release() {
        // the quad holds no GL objects
    }

    protected final void setAnchorIfUnset(float ax, float ay) {
        synchronized (this) {
            if (anchorX == -1.0f && anchorY == -1.0f) {
                anchorX = ax;
                anchorY = ay;
                matrixDirty = false;
            }
        }
    }

    /**
     * Unlike setAnchorIfUnset, this overwrites the anchor unconditionally and forces a rebuild.
     */
    protected final void setAnchor(float ax, float ay) {
        synchronized (this) {
            anchorX = ax;
            anchorY = ay;
            matrixDirty = false;
        }
    }
}
