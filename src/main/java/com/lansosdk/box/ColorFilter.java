/*
 * Scales a texture's alpha, red, green and blue through four float uniforms, each defaulting to
 * 1.0, while drawing a quad. init creates the program and finds the handles and must run before
 * draw. release frees the program and marks it with -1.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 对ARGB进行调整
 */
public final class ColorFilter {
    private int programHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int pMatrixHandle;
    private int tMatrixHandle;

    private int alphaHandle = -1;
    private float alphaValue = 1.0f;

    private int redHandle = -1;
    private float redValue = 1.0f;

    private int greenHandle = -1;
    private float greenValue = 1.0f;

    private int blueHandle = -1;
    private float blueValue = 1.0f;

    /**
     * When program creation returns 0, init logs and returns, leaving the colour handles at -1 so
     * draw skips those uploads.
     */
    public final void init() {

        programHandle = LayerShader.createProgram(0);
        if (programHandle == 0) {
            LSOLog.e("Unable to create program");
            return;
        }
        positionHandle = LayerShader.getPostion(programHandle);
        texCoordHandle = LayerShader.getTexCoord(programHandle);
        pMatrixHandle = LayerShader.getPMatrix(programHandle);
        tMatrixHandle = LayerShader.getTMatrix(programHandle);
        alphaHandle = LayerShader.getAlphaHandler(programHandle);
        // A negative location becomes -1, which draw treats as "uniform absent".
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
    }

    public final void draw(float[] matrix, FloatBuffer vertexDrawBuffer, int drawOrderLength, float[] texMatrix,
                           FloatBuffer texBuffer, int textureId) {

        // Each colour uniform is uploaded under the instance lock, so a factor is never read while
        // another thread is holding the lock to change it.
        GlApi.setStateFlag(programHandle);

        // -----------------------------------------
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
        // ----------------------------------------

        // Attach the image texture
        GlApi.useProgram(GLES20.GL_TEXTURE0);
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GlApi.setUniformMatrix4(pMatrixHandle, matrix);
        GlApi.setUniformMatrix4(tMatrixHandle, texMatrix);

        GlApi.disableVertexAttribArray(positionHandle);
        // The layout is fixed at two floats per vertex with an 8-byte stride (2 × 4-byte floats),
        // and the texture coordinates use the same layout.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexDrawBuffer);

        GlApi.disableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);

        // drawOrderLength is passed through as the vertex count.
        LayerShader.drawArrays(drawOrderLength);

        GlApi.disableCapability(positionHandle);
        GlApi.disableCapability(texCoordHandle);

        // Detach texture
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);

        GlApi.setStateFlag(0);

    }

    /**
     * -1 serves as the released marker, so a second call skips releaseProgramHandler.
     */
    public final void release() {
        if (programHandle != -1) {
            LayerShader.releaseProgramHandler(programHandle);
        }
        programHandle = -1;
    }
}
