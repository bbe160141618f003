/*
 * Multiplies every channel of the picture, alpha included, by the second input's alpha, or by one
 * minus it when inverted; mix chooses between the two with maskInvert as its weight. Every setter
 * here only forwards to the two-input base class, which queues the texture change for the drawing
 * thread.
 */
package com.lansosdk.LanSongFilter;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * 遮罩滤镜: 画面的透明度乘以遮罩的alpha. 遮罩可以是图片, 纹理或每帧更新的RGBA数据.
 */
public class LanSongMaskBlendFilter extends LanSongTwoInputFilter {

    public LanSongMaskBlendFilter() {
        // With a mask alpha of 0.25, a pixel keeps a quarter of its color and alpha, or three
        // quarters when inverted.
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float maskInvert;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp float mask = texture2D(inputImageTexture2, textureCoordinate2).a;\n"
                + "    gl_FragColor = color * mix(mask, 1.0 - mask, maskInvert);\n"
                + "}");
    }

    public void setMaskBitmap(Bitmap bitmap, boolean invert) {
        setBitmap(bitmap, invert);
    }

    public void setMaskTexture(int textureId) {
        setSecondTexture(textureId);
    }

    /**
     * 用一帧RGBA数据做遮罩.
     */
    public void setMaskBuffer(ByteBuffer rgba, int width, int height) {
        setSecondBuffer(rgba, width, height);
    }

    /**
     * 每帧更新遮罩的RGBA数据.
     */
    public void updateMask(ByteBuffer rgba, int width, int height) {
        // Same call as setMaskBuffer; each call queues a reupload that reuses the texture this
        // filter already owns.
        setSecondBuffer(rgba, width, height);
    }
}
