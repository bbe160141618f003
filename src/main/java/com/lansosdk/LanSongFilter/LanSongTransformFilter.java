/*
 * Draws the input unchanged but moves its vertices through a 4x4 matrix. onInit finds the matrix
 * uniform and onInitialized queues its upload, so the value reaches the program at the first task
 * drain after init.
 */
package com.lansosdk.LanSongFilter;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * 变换滤镜: 顶点乘以transformMatrix(初始为单位矩阵). box的渲染器对这个滤镜按输出的高宽比缩放顶点的y,
 * 让变换不受画面比例影响.
 */
public class LanSongTransformFilter extends LanSongFilter {

    private final float[] transformMatrix = new float[16];
    private int transformMatrixLocation = -1;

    public LanSongTransformFilter() {
        // Forces w to 1 so the matrix's translation column takes effect.
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform mat4 transformMatrix;\n"
                + "varying vec2 textureCoordinate;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}", NO_FILTER_FRAGMENT_SHADER);
        // Identity makes a filter that has not been set up draw exactly like the pass-through
        // shaders.
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        transformMatrixLocation = GLES20.glGetUniformLocation(programId, "transformMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setUniformMatrix4f(transformMatrixLocation, transformMatrix);
    }
}
