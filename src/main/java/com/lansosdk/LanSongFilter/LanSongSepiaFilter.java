/*
 * Multiplies each color, as a row vector, by a fixed matrix, with alpha passed through unchanged;
 * GLSL fills a mat4 column by column, so each group of four numbers in the constructor holds the
 * input weights for one output channel (red from the first group, and so on).
 */
package com.lansosdk.LanSongFilter;

/**
 * 怀旧(褐色)效果: 颜色乘以一个固定的颜色矩阵.
 */
public class LanSongSepiaFilter extends LanSongFilter {

    public LanSongSepiaFilter() {
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n"
                + "const lowp mat4 colorMatrix = mat4(0.3588, 0.7044, 0.1368, 0.0,\n"
                + "                                   0.2990, 0.5870, 0.1140, 0.0,\n"
                + "                                   0.2392, 0.4696, 0.0912, 0.0,\n"
                + "                                   0.0, 0.0, 0.0, 1.0);\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = textureColor * colorMatrix;\n"
                + "}");
    }
}
