/*
 * Adds one value to R, G and B and leaves alpha alone; for example 0.2 turns a grey of 0.5 into
 * 0.7, and 0 leaves the picture unchanged.
 */
package com.lansosdk.LanSongFilter;

/**
 * 亮度: -1..1, 0为原图.
 */
public class LanSongBrightnessFilter extends LevelFilter {

    public LanSongBrightnessFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform lowp float brightness;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n"
                + "}", "brightness", -1.0f, 1.0f, 0.0f);
    }
}
