/*
 * Draws an external texture with a shader program built once in the constructor. Vertices go
 * through the MVP matrix and texture coordinates through the texture matrix. The constructor, draw
 * and release all issue GLES calls, so they need a current GL context on the calling thread. A
 * program id of 0, after a failed build or after release, makes draw do nothing. Each draw unbinds
 * the program and texture and disables its attribute arrays afterwards.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an external (OES) texture, such as a decoder's or camera's SurfaceTexture, with a
 * projection and a texture matrix.
 */
public class OesFilter {

    private static final String VERTEX = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main(){ gl_Position = uMVPMatrix * aPosition; vTextureCoord = (uTexMatrix * aTextureCoord).xy; }\n";
    /**
     * The extension directive comes first so that the samplerExternalOES type can be used.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main(){ gl_FragColor = texture2D(sTexture, vTextureCoord); }\n";

    private int program;
    private int positionLoc;
    private int coordLoc;
    private int mvpLoc;
    private int texMatrixLoc;

    public OesFilter() {
        program = GlHelper.createProgram(VERTEX, FRAGMENT);
        // Locations are looked up only for a built program; otherwise they stay 0 and draw returns
        // early.
        if (program != 0) {
            positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
            coordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
            mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        }
    }

    /** Same arguments as {@link VisualEffectRenderer#draw}. */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // External textures bind to GL_TEXTURE_EXTERNAL_OES on unit 0, which the sampler uniform
        // reads by default.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coordLoc);
        // Texture coordinates are always read as two floats per vertex, with their own stride.
        GLES20.glVertexAttribPointer(coordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(coordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
