/*
 * Brightens by inverting both inputs, multiplying them and inverting back, on all four channels
 * including alpha; black in either input leaves the other unchanged, white gives white, and two
 * greys of 0.5 give 1 − 0.5 × 0.5 = 0.75.
 */
package com.lansosdk.LanSongFilter;

/**
 * 滤色(Screen)混合: 1 - (1 - 第二个输入) * (1 - 画面).
 */
public class LanSongScreenBlendFilter extends LanSongTwoInputFilter {

    public LanSongScreenBlendFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    mediump vec4 whiteColor = vec4(1.0);\n"
                + "    gl_FragColor = whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor));\n"
                + "}");
    }
}
