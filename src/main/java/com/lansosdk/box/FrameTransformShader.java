/*
 * Draws one texture as a quad turned, scaled and placed on a GLES 2 target of dstWidth x
 * dstHeight. The constructor sets the size to the source size and the position to the target's
 * centre. setScaledValue, setPosition and bindFrame change state that getMatrix reads on the next
 * draw. init must run on a thread with a current GL context before draw, and draw does nothing
 * until a program exists and a texture is bound. The order of calls is init, bindFrame, draw,
 * finishDraw, and release deletes the program.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Draws a source frame texture into a target of dstWidth x dstHeight: turned by the frame's
 * rotation, scaled to a size and centred on a position (pixels, origin bottom-left).
 */
public class FrameTransformShader {

    private static final String VERTEX = "uniform mat4 uMVP;\n"
            + "attribute vec4 aPosition;\nattribute vec2 aCoord;\nvarying vec2 vCoord;\n"
            + "void main(){ gl_Position = uMVP * aPosition; vCoord = aCoord; }\n";
    private static final String FRAGMENT = "precision mediump float;\nvarying vec2 vCoord;\n"
            + "uniform sampler2D sTexture;\nvoid main(){ gl_FragColor = texture2D(sTexture, vCoord); }\n";

    private final int rotation;
    private final int dstWidth;
    private final int dstHeight;
    private final float[] mvp = new float[16];
    /**
     * A unit square centred on the origin, as a triangle strip, so scaling by a size gives a quad
     * of exactly that many pixels; coords map its corners to the texture's corners.
     */
    private final FloatBuffer quad = GlHelper.createFloatBuffer(new float[] {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
    private final FloatBuffer coords = GlHelper.createFloatBuffer(new float[] {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private float scaledWidth;
    private float scaledHeight;
    private float posX;
    private float posY;
    private int program;
    private int textureId = -1;
    /**
     * Added to the fixed rotation in getMatrix.
     */
    private int frameRotation;

    public FrameTransformShader(int srcWidth, int srcHeight, int rotation, int dstWidth, int dstHeight) {
        this.rotation = rotation;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        this.scaledWidth = srcWidth;
        this.scaledHeight = srcHeight;
        this.posX = dstWidth / 2f;
        this.posY = dstHeight / 2f;
    }

    public void init() {
        program = GlHelper.createProgram(VERTEX, FRAGMENT);
    }

    /** Size of the frame on the target, after the rotation. */
    public void setScaledValue(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public void setPosition(int x, int y) {
        setPosition((float) x, (float) y);
    }

    /** The texture to draw next and its extra rotation. */
    public void bindFrame(int texture, int extraRotation) {
        textureId = texture;
        frameRotation = extraRotation;
    }

    /** The model-view-projection of the next draw (column-major, as GL takes it). */
    public float[] getMatrix() {
        float[] proj = new float[16];
        float[] model = new float[16];
        Matrix.orthoM(proj, 0, 0, dstWidth, 0, dstHeight, -1, 1);
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, posX, posY, 0);
        // The two angles add modulo 360: rotation 90 with frameRotation 270 gives 0, so no turn.
        int turn = (rotation + frameRotation) % 360;
        boolean swapped = turn == 90 || turn == 270;
        // A negative angle turns the quad clockwise by turn degrees.
        Matrix.rotateM(model, 0, -turn, 0, 0, 1);
        // Vertices are scaled before they are turned. For 90 or 270 the scale axes are swapped so
        // the turned quad still covers scaledWidth x scaledHeight: 720x1280 with a 90 turn scales
        // to 1280x720, and the turn makes it 720 wide and 1280 tall.
        Matrix.scaleM(model, 0, swapped ? scaledHeight : scaledWidth, swapped ? scaledWidth : scaledHeight, 1);
        // The same mvp array is returned each time, so a later call overwrites a matrix a caller
        // kept.
        Matrix.multiplyMM(mvp, 0, proj, 0, model, 0);
        return mvp;
    }

    public void draw() {
        if (program == 0 || textureId < 0) {
            return;
        }
        GLES20.glViewport(0, 0, dstWidth, dstHeight);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVP"), 1, false, getMatrix(), 0);
        int pos = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glEnableVertexAttribArray(pos);
        // The stride of 8 bytes is two floats per vertex, in both buffers.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, coords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Unbinds and flushes but keeps the program, so the next draw can reuse it.
     */
    public void finishDraw() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        GLES20.glFlush();
    }

    public void release() {
        // Zeroing the program makes a repeat release do nothing and makes draw return early.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
