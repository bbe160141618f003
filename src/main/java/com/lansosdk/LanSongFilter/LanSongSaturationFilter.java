/*
 * Blends each pixel between its grey luminance and its own color, with the level as the weight;
 * values above 1 push past the original color: a red of 0.8 with luminance 0.4 at level 2 becomes
 * 0.4 + 2 × 0.4 = 1.2, then is clamped to 1 on output.
 */
package com.lansosdk.LanSongFilter;

/**
 * 饱和度: 0..2, 0为灰度图, 1为原图.
 */
public class LanSongSaturationFilter extends LevelFilter {

    public LanSongSaturationFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform lowp float saturation;\n"
                + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n"
                + "    lowp vec3 greyScaleColor = vec3(luminance);\n"
                + "    gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n"
                + "}", "saturation", 0.0f, 2.0f, 1.0f);
    }
}
