/*
 * Runs one direction of a separable blur: the fragment shader sums nine samples along one axis,
 * each multiplied by a weight written into the shader source as a literal. texelOffset is set from
 * the spacing and the output size, along y for a vertical pass and along x otherwise.
 */
package com.lansosdk.LanSongFilter;

import android.opengl.GLES20;

/**
 * 模糊的一遍: 沿水平或竖直方向取9个点加权平均. 两遍(先水平后竖直)合起来是二维模糊.
 */
class BlurPassFilter extends LanSongFilter {

    private final boolean vertical;
    private final float spacing;
    private int offsetLocation = -1;

    /**
     * @param weights 9个权重, 和为1, 从-4到+4个取样点.
     * @param spacing 取样点之间的像素数, 越大越模糊.
     */
    BlurPassFilter(float[] weights, float spacing, boolean vertical) {
        // weights needs at least nine entries, since indices 0 to 8 are read. The values are fixed
        // once the shader is compiled.
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n"
                + "uniform highp vec2 texelOffset;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 sum = vec4(0.0);\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - 4.0 * texelOffset) * " + weights[0] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - 3.0 * texelOffset) * " + weights[1] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - 2.0 * texelOffset) * " + weights[2] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - 1.0 * texelOffset) * " + weights[3] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate) * " + weights[4] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + 1.0 * texelOffset) * " + weights[5] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * texelOffset) * " + weights[6] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + 3.0 * texelOffset) * " + weights[7] + ";\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + 4.0 * texelOffset) * " + weights[8] + ";\n"
                + "    gl_FragColor = sum;\n"
                + "}");
        this.vertical = vertical;
        this.spacing = spacing;
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        offsetLocation = GLES20.glGetUniformLocation(programId, "texelOffset");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            // Offsets are in texture coordinates. Spacing 2 at width 720 gives about 0.00278, so
            // the outer taps reach 8 pixels on each side. The size check avoids dividing by zero,
            // and offsetLocation must already come from onInit.
            setFloatVec2(offsetLocation, vertical ? new float[]{0f, spacing / height} : new float[]{spacing / width, 0f});
        }
    }
}
