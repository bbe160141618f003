/*
 * Holds one GL program and the uniform locations looked up from it. On each draw it pushes colour
 * factors, a centre point, a radius, an aspect ratio and two pairs of bounds into the shader, then
 * draws a textured quad. The constructor creates the program and collects every handle. setSize
 * derives the aspect ratio that draw later sends. Draw reads the shared values inside blocks
 * synchronized on this instance, so a writer holding the same lock never has its values read
 * half-updated.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 根据中心点和半径设置着色器参数的滤镜.
 */
public final class CenterColorFilter {
    private final String precisionHeader = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";

    private int programHandle;
    // Handles to the GL program and various components of it.
    private int positionHandle;

    private int texCoordHandle;
    private int pMatrixHandle;
    private int tMatrixHandle;
    private int texMatrix2Handle;
    /**
     * A value of -1 marks a uniform the program does not expose, and draw then skips the upload;
     * the same rule applies to the red, green and blue handles.
     */
    private int alphaHandle = -1;
    private float alphaValue = 1.0f;

    private int redHandle = -1;
    private float redValue = 1.0f;
    private int greenHandle = -1;
    private float greenValue = 1.0f;
    private int blueHandle = -1;
    private float blueValue = 1.0f;
    /**
     * Sixteen locations are looked up, and draw writes values to cenHandle1 through cenHandle9.
     */
    private int cenHandle1 = -1;
    private int cenHandle2 = -1;
    private int cenHandle3 = -1;
    private int cenHandle4 = -1;
    private int cenHandle5 = -1;
    private int cenHandle6 = -1;
    private int cenHandle7 = -1;
    private int cenHandle8 = -1;
    private int cenHandle9 = -1;
    private int cenHandle10 = -1;
    private int cenHandle11 = -1;
    private int cenHandle12 = -1;
    private int cenHandle13 = -1;
    private int cenHandle14 = -1;
    private int cenHandle15 = -1;
    private int cenHandle16 = -1;

    /**
     * Used by setSize to scale smoothX by the width-to-height ratio.
     */
    private float minRatio = 0.02f;
    // Image size
    private int width;
    private int height;
    // Reset to 0 on each size change
    private int sizeVersion;
    // Aspect ratio = (float)height / width
    private float aspect = 1.0f;

    private float smoothX = 0.01f;
    private float smoothY = 0.01f;

    private float scaleValue = 1.0f;
    private float offsetValue = 0.0f;
    private float offsetValue2 = 0.0f;

    /**
     * These four values are sent in draw through cenHandle4 to cenHandle7, in the order
     * lowerBound, upperBound, lowerY, upperY.
     */
    private float lowerBound = 0.25f;
    private float upperBound = 0.75f;
    private float lowerY = 0.25f;
    private float upperY = 0.75f;

    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * 中心点位置
     */
    private android.graphics.PointF center = new android.graphics.PointF(0.5f, 0.5f);

    private float gainValue = 1.0f;
    private float radius = 0.2f;

    private boolean enabled = false;

    public CenterColorFilter() {
        // Initialize the Model Program
        programHandle = LayerShader.createProgram(0);
        if (programHandle == 0) {
            LSOLog.e("Unable to create program");
            return;
        }

        positionHandle = LayerShader.getPostion(programHandle);
        texCoordHandle = LayerShader.getTexCoord(programHandle);
        pMatrixHandle = LayerShader.getPMatrix(programHandle);
        tMatrixHandle = LayerShader.getTMatrix(programHandle);
        texMatrix2Handle = GLES20.glGetUniformLocation(programHandle, "uTexMatrix2");

        alphaHandle = LayerShader.getAlphaHandler(programHandle);
        // Any negative location is folded to -1, so draw needs only one != -1 test per colour
        // channel.
        if (alphaHandle < 0) {
            alphaHandle = -1;
        }

        redHandle = LayerShader.getRedHandler(programHandle);
        if (redHandle < 0) {
            redHandle = -1;
        }

        greenHandle = LayerShader.getGreenHandler(programHandle);
        if (greenHandle < 0) {
            greenHandle = -1;
        }

        blueHandle = LayerShader.getBlueHandler(programHandle);
        if (blueHandle < 0) {
            blueHandle = -1;
        }

        // These locations are stored exactly as returned, without the negative-to-minus-one
        // folding used for the colour handles.
        cenHandle1 = LayerShader.cen1(programHandle);
        cenHandle2 = LayerShader.cen2(programHandle);
        cenHandle3 = LayerShader.cen3(programHandle);
        cenHandle4 = LayerShader.cen4(programHandle);
        cenHandle5 = LayerShader.cen5(programHandle);
        cenHandle6 = LayerShader.cen6(programHandle);
        cenHandle7 = LayerShader.cen7(programHandle);
        cenHandle8 = LayerShader.cen8(programHandle);
        cenHandle9 = LayerShader.cen9(programHandle);
        cenHandle10 = LayerShader.cen10(programHandle);
        cenHandle11 = LayerShader.cen11(programHandle);
        cenHandle12 = LayerShader.cen12(programHandle);
        cenHandle13 = LayerShader.cen13(programHandle);
        cenHandle14 = LayerShader.cen14(programHandle);
        cenHandle15 = LayerShader.cen15(programHandle);
        cenHandle16 = LayerShader.cen16(programHandle);
    }

    /**
     * Width and height are always stored. Aspect and smoothX change only when both are positive,
     * otherwise they keep their previous values. Example: 1920×1080 gives aspect = 1080/1920 =
     * 0.5625 and smoothX = 0.02 × 1920/1080 ≈ 0.0356.
     */
    protected final void setSize(final int _width, final int _height) {
        width = _width;
        height = _height;
        if (height > 0 && width > 0) {
            sizeVersion = 0;
            aspect = (float) height / width;

            smoothX = minRatio * ((float) width / height);
        }
    }


    /**
     * Order of work: select the program, upload the uniforms, bind the texture, set both matrices,
     * point the two attributes at the caller's buffers, draw drawOrderLength vertices, then unbind
     * the texture and reset the state flag to 0.
     */
    public final void draw(float[] matrix, FloatBuffer vertexDrawBuffer, int drawOrderLength, int coordsPerVertex,
                           int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        GlApi.setStateFlag(programHandle);

        if (alphaHandle != -1) {
            synchronized (this) {
                GlApi.setUniform1f(alphaHandle, alphaValue);
            }
        }

        if (redHandle != -1) {
            synchronized (this) {
                GlApi.setUniform1f(redHandle, redValue);
            }
        }
        if (greenHandle != -1) {
            synchronized (this) {
                GlApi.setUniform1f(greenHandle, greenValue);
            }
        }
        if (blueHandle != -1) {
            synchronized (this) {
                GlApi.setUniform1f(blueHandle, blueValue);
            }
        }

        // Only cenHandle1 and cenHandle2 are tested here. cenHandle3 through cenHandle9 are
        // written whenever those two are present.
        if (cenHandle1 != -1 && cenHandle2 != -1) {
            synchronized (this) {
                // A fresh two-element array carries center.x and center.y to the vec2 upload on
                // every draw.
                final float[] poc = new float[2];
                poc[0] = center.x;
                poc[1] = center.y;
                GlApi.setUniform2fv(cenHandle1, poc);
                GlApi.setUniform1f(cenHandle2, radius);
                // Until setSize receives a valid size, this sends 1.0.
                GlApi.setUniform1f(cenHandle3, aspect);
                GlApi.setUniform1f(cenHandle4, lowerBound);
                GlApi.setUniform1f(cenHandle5, upperBound);
                GlApi.setUniform1f(cenHandle6, lowerY);
                GlApi.setUniform1f(cenHandle7, upperY);
                // The last two uniforms in this group always receive the constant 0.0.
                GlApi.setUniform1f(cenHandle8, 0.0f);
                GlApi.setUniform1f(cenHandle9, 0.0f);
            }
        }
        synchronized (this) {

        }
        // Attach the image texture
        GlApi.useProgram(GLES20.GL_TEXTURE0);
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GlApi.setUniformMatrix4(pMatrixHandle, matrix);
        GlApi.setUniformMatrix4(tMatrixHandle, texMatrix);

        GlApi.disableVertexAttribArray(positionHandle);
        // The component count and both strides come from the caller, so one instance can draw
        // vertex layouts other than two floats per vertex.
        GLES20.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride,
                vertexDrawBuffer);

        GlApi.disableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);

        LayerShader.drawArrays(drawOrderLength);

        GlApi.disableCapability(positionHandle);
        GlApi.disableCapability(texCoordHandle);

        // Detach texture
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);

        GlApi.setStateFlag(0);
    }

}
