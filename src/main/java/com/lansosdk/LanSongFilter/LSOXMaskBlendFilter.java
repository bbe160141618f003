/*
 * Scales each pixel of the first input, alpha included, by a weight from the second input: the
 * mask's luminance times its alpha, or one minus that when maskInvert is 1.
 */
package com.lansosdk.LanSongFilter;

/**
 * 图片遮罩滤镜: 画面按遮罩图的亮度显示, 白色处显示, 黑色处透明; setBitmap(bitmap, true)时反过来.
 */
public class LSOXMaskBlendFilter extends LanSongTwoInputFilter {

    public LSOXMaskBlendFilter() {
        // A half-grey opaque mask halves colour and alpha.
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float maskInvert;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    lowp float value = dot(mask.rgb, vec3(0.2125, 0.7154, 0.0721)) * mask.a;\n"
                + "    gl_FragColor = color * mix(value, 1.0 - value, maskInvert);\n"
                + "}");
    }
}
