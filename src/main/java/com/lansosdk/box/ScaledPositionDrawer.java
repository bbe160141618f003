/*
 * Builds a model matrix from an anchor and a translation, combines it with the caller's matrix,
 * and draws a VertexGeometry quad through a ColorFilter. Setters set matrixDirty to false, and
 * computeMatrix rebuilds only then and sets it true again, so the matrix is recomputed at most
 * once per change.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * 移动坐标的drawer, 直接使用GPU渲染器
 */
public final class ScaledPositionDrawer {
    private VertexGeometry transform = new VertexGeometry();
    private float originX = 0f;
    private float originY = 0f;
    private float scale = 1.0f;
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * -1 on both axes marks an anchor that has not been set; computeMatrix turns a -1 axis into a
     * stored 0.
     */
    private float anchorX = -1.0f;
    private float anchorY = -1.0f;
    private float tmpMatrix[] = new float[16];

    private float[] matrix = new float[16];
    private boolean matrixDirty = false;

    /**
     * The rebuild starts from MatrixHelper.setIdentityTranslate, translates by the anchor with
     * android.opengl.Matrix.translateM at z = 0, then passes translateX and translateY to
     * MatrixHelper.scale.
     */
    private float[] computeMatrix() {
        synchronized (this) {
            if (!matrixDirty) {
                MatrixHelper.setIdentityTranslate(matrix);
                anchorX = (anchorX != -1.0f) ? anchorX : 0f;
                anchorY = (anchorY != -1.0f) ? anchorY : 0f;
                Matrix.translateM(matrix, 0, anchorX, anchorY, 0f);
                MatrixHelper.scale(matrix, translateX, translateY);
                matrixDirty = true;
            }
            return matrix;
        }
    }

    protected final void release() {
        // the quad holds no GL objects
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
    public final void draw(ColorFilter colorFilter, float[] matrix, int textureId) {
        // A texture id of -1 is logged and the draw is skipped.
        if (textureId == -1) {
            LSOLog.e(" draw GPU is error texture id -1;");
            return;
        }
        // tmpMatrix is reused on every call and receives the caller's matrix and the model matrix,
        // in that argument order.
        MatrixHelper.multiply(tmpMatrix, matrix, computeMatrix());
        colorFilter.draw(tmpMatrix, VertexGeometry.getVertexBuffer(), VertexGeometry.getCoordCount(),
                GlHelper.IDENTITY_MATRIX, transform.texBuffer, textureId);
    }

    /**
     * 设置锚点
     * 
     * @param ax
     *            x
     * @param ay
     *            y
     */
    protected final void setAnchorIfUnset(float ax, float ay) {
        // Takes effect only while both axes are still -1, so neither an explicit anchor nor the 0
        // stored by the first matrix build is overwritten.
        synchronized (this) {
            if (anchorX == -1.0f && anchorY == -1.0f) {
                anchorX = ax;
                anchorY = ay;
                matrixDirty = false;
            }
        }
    }
}
