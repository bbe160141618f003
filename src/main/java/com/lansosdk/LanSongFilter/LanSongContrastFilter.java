/*
 * Scales each channel's distance from mid grey 0.5 by the level: with 2, a value of 0.7 becomes
 * 0.5 + 0.2 × 2 = 0.9, while 0.5 itself never moves.
 */
package com.lansosdk.LanSongFilter;

/**
 * 对比度: 0..4, 1为原图.
 */
public class LanSongContrastFilter extends LevelFilter {

    public LanSongContrastFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform lowp float contrast;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n"
                + "}", "contrast", 0.0f, 4.0f, 1.0f);
    }
}
