/*
 * Multiplies R, G and B by a power of two, so each step of 1 doubles or halves the brightness: 1
 * turns 0.25 into 0.5, and -1 turns it into 0.125.
 */
package com.lansosdk.LanSongFilter;

/**
 * 曝光度: -10..10, 0为原图; 颜色乘以2的exposure次方.
 */
public class LanSongExposureFilter extends LevelFilter {

    public LanSongExposureFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform highp float exposure;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n"
                + "}", "exposure", -10.0f, 10.0f, 0.0f);
    }
}
