/*
 * Pixelates only the part of the frame inside a rectangle and passes every other texel through
 * unchanged. onInit looks up the two uniform locations once the program is built. onDrawArraysPre
 * then copies the public fields into those uniforms before each draw, so field changes show on the
 * next frame. onInit must therefore run before the first draw.
 */
package com.lansosdk.LanSongFilter;

import android.opengl.GLES20;

/**
 * 区域马赛克: 只在矩形(rectX, rectY, rectWidth, rectHeight, 都是画面宽高的0..1比例)里做像素块.
 */
public class LanSongMosaicRectFilter extends LanSongFilter {

    public float rectX;
    public float rectY;
    public float rectWidth;
    public float rectHeight;
    /** 像素块的边长, 画面宽高的0..1比例. */
    public float cellSize = 0.02f;

    /**
     * -1 until onInit has looked the uniform up in the built program.
     */
    private int rectLocation = -1;
    private int cellSizeLocation = -1;

    public LanSongMosaicRectFilter() {
        // The shader snaps each texture coordinate inside the rectangle to the centre of its cell,
        // so a whole cell samples one texel. For example, with cellSize 0.02, x = 0.137 gives
        // floor(6.85) = 6, so 0.12 + 0.01 = 0.13. The rectangle test includes its edges.
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n"
                + "uniform highp vec4 mosaicRect;\n"
                + "uniform highp float cellSize;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec2 uv = textureCoordinate;\n"
                + "    if (uv.x >= mosaicRect.x && uv.x <= mosaicRect.x + mosaicRect.z\n"
                + "            && uv.y >= mosaicRect.y && uv.y <= mosaicRect.y + mosaicRect.w) {\n"
                + "        uv = cellSize * floor(uv / cellSize) + 0.5 * cellSize;\n"
                + "    }\n"
                + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
                + "}");
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        rectLocation = GLES20.glGetUniformLocation(programId, "mosaicRect");
        cellSizeLocation = GLES20.glGetUniformLocation(programId, "cellSize");
    }

    @Override
    public void onDrawArraysPre() {
        // The vec4 is packed as x, y, z = width, w = height, which is the layout the shader's
        // bounds test reads.
        GLES20.glUniform4f(rectLocation, rectX, rectY, rectWidth, rectHeight);
        GLES20.glUniform1f(cellSizeLocation, cellSize);
    }
}
