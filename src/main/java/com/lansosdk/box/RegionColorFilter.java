/*
 * Sets colour factors, a rectangular region and a group of edge values as shader uniforms, then
 * draws a textured quad. init creates the program and collects the handles and must run before
 * draw. The setters change the shared fields under the instance lock, and draw uploads them. Edge
 * values are sent only on the first draw after a successful setRegion, because edgeDirty gates
 * them.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 按区域设置着色器参数的滤镜
 */
public final class RegionColorFilter {

    private int programHandle;
    // Handles to the GL program and various components of it.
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
     * Filled from cen1 to cen9. draw tests handles 1 and 2 and writes handles 4 to 9.
     */
    private int regionHandle1 = -1;
    private int regionHandle2 = -1;
    private int regionHandle3 = -1;
    private int regionHandle4 = -1;
    private int regionHandle5 = -1;
    private int regionHandle6 = -1;
    private int regionHandle7 = -1;
    private int regionHandle8 = -1;
    private int regionHandle9 = -1;

    private float regionLeft = 0.05f;
    private float regionRight = 0.95f;
    private float regionTop = 0.05f;
    private float regionBottom = 0.95f;
    /**
     * Sent through regionHandle8 as 1.0 when a region is active and 0.0 otherwise.
     */
    private float regionEnabled = 0f;
    private float regionReset = 0f;

    /**
     * Filled from cen10 to cen16, and written only while edgeDirty is set.
     */
    private int edgeHandle1 = -1;
    private int edgeHandle2 = -1;
    private int edgeHandle3 = -1;
    private int edgeHandle4 = -1;
    private int edgeHandle5 = -1;
    private int edgeHandle6 = -1;
    private int edgeHandle7 = -1;

    private float edgeValue1 = 0.02f;
    private float edgeValue2 = 0.01f;
    private float edgeValue3 = 0.01f;
    private float edgeScale = 1.0f;
    private float edgeOffset1 = 0.0f;
    private float edgeOffset2 = 0.0f;
    private float edgeAlpha = 1.0f;
    /**
     * Set by a successful setRegion and cleared by the next draw, whether or not the edge handles
     * exist.
     */
    private boolean edgeDirty = false;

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

        regionHandle1 = LayerShader.cen1(programHandle);
        regionHandle2 = LayerShader.cen2(programHandle);
        regionHandle3 = LayerShader.cen3(programHandle);
        regionHandle4 = LayerShader.cen4(programHandle);
        regionHandle5 = LayerShader.cen5(programHandle);
        regionHandle6 = LayerShader.cen6(programHandle);
        regionHandle7 = LayerShader.cen7(programHandle);
        regionHandle8 = LayerShader.cen8(programHandle);
        regionHandle9 = LayerShader.cen9(programHandle);

        edgeHandle1 = LayerShader.cen10(programHandle);
        edgeHandle2 = LayerShader.cen11(programHandle);
        edgeHandle3 = LayerShader.cen12(programHandle);
        edgeHandle4 = LayerShader.cen13(programHandle);
        edgeHandle5 = LayerShader.cen14(programHandle);
        edgeHandle6 = LayerShader.cen15(programHandle);
        edgeHandle7 = LayerShader.cen16(programHandle);
    }

    /**
     * Writes one value to all four factors; for example, 0.5 gives alpha = red = green = blue =
     * 0.5. Nothing changes when the alpha uniform is absent, even if the colour uniforms are
     * present.
     */
    public final void setAlpha(float alpha) {
        if (alphaHandle != -1) {
            synchronized (this) {
                alphaValue = alpha;
                redValue = alpha;
                greenValue = alpha;
                blueValue = alpha;
            }
        }
    }

    /**
     * 设置区域
     */
    protected final void setRegion(float left, float right, float top, float bottom) {
        // Accepts a region only when handles 4 and 7 exist and the region has positive width and
        // height. (0.1, 0.9, 0.2, 0.8) is accepted, while left == right is rejected. The return
        // inside the lock skips the disabling lines below.
        if (regionHandle4 != -1 && regionHandle7 != -1 && right > left && bottom > top) {
            synchronized (this) {
                regionLeft = left;
                regionRight = right;
                regionTop = top;
                regionBottom = bottom;
                regionEnabled = 1.0f;
                edgeDirty = true;
                regionReset = 0.0f;
                return;
            }
        }
        // On rejection the region is switched off and the edge upload is cancelled, but the
        // previously stored bounds stay in place.
        edgeDirty = false;
        regionEnabled = 0.0f;
        regionReset = 0.0f;
    }

    public final void draw(float[] matrix, FloatBuffer vertexDrawBuffer, int drawOrderLength, float[] texMatrix,
            FloatBuffer texBuffer, int textureId) {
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

        // Handles 1 and 2 are tested, yet handles 4 to 9 are the ones written; handle 9 always
        // receives 0.0.
        if (regionHandle1 != -1 && regionHandle2 != -1) {
            synchronized (this) {
                GlApi.setUniform1f(regionHandle4, regionLeft);
                GlApi.setUniform1f(regionHandle5, regionRight);
                GlApi.setUniform1f(regionHandle6, regionTop);
                GlApi.setUniform1f(regionHandle7, regionBottom);
                GlApi.setUniform1f(regionHandle8, regionEnabled);
                GlApi.setUniform1f(regionHandle9, 0.0f);
            }
        }
        synchronized (this) {
            if (edgeDirty) {
                // Handles 3 and 4 guard the writes to edge handles 1 through 7.
                if (edgeHandle3 != -1 && edgeHandle4 != -1) {
                    GlApi.setUniform1f(edgeHandle3, edgeValue3);
                    GlApi.setUniform1f(edgeHandle1, edgeValue1);
                    GlApi.setUniform1f(edgeHandle2, edgeValue2);

                    GlApi.setUniform1f(edgeHandle4, edgeScale);
                    // Edge handles 5 and 6 always receive 0.0.
                    GlApi.setUniform1f(edgeHandle5, 0.0f);
                    GlApi.setUniform1f(edgeHandle6, 0.0f);
                    GlApi.setUniform1f(edgeHandle7, edgeAlpha);
                }
                edgeDirty = false;
            }
        }

        // Attach the image texture
        GlApi.useProgram(GLES20.GL_TEXTURE0);
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GlApi.setUniformMatrix4(pMatrixHandle, matrix);
        GlApi.setUniformMatrix4(tMatrixHandle, texMatrix);

        GlApi.disableVertexAttribArray(positionHandle);
        // Both attributes use two floats per vertex with an 8-byte stride.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexDrawBuffer);

        GlApi.disableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);

        LayerShader.drawArrays(drawOrderLength);

        GlApi.disableCapability(positionHandle);
        GlApi.disableCapability(texCoordHandle);

        // Detach texture
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);

        GlApi.setStateFlag(0);
    }

    /**
     * Ignored when the red uniform is absent. A later setAlpha overwrites this value.
     */
    public final void setRed(float red) {
        if (redHandle != -1) {
            synchronized (this) {
                redValue = red;
            }
        }
    }

    public final void setGreen(float green) {
        if (greenHandle != -1) {
            synchronized (this) {
                greenValue = green;
            }
        }
    }

    public final void setBlue(float blue) {
        if (blueHandle != -1) {
            synchronized (this) {
                blueValue = blue;
            }
        }
    }
}
