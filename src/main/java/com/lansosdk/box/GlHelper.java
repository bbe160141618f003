/*
 * GL utilities on top of GlApi: building shader programs, uploading bitmaps or raw RGBA buffers
 * into 2D textures, and wrapping float arrays in native-order buffers. In the texture loaders a
 * texName of -1 asks for a new texture with linear filtering and clamped edges, any other value
 * updates that texture in place, and the id used is returned. Each GL call needs a current context
 * on the calling thread.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class GlHelper {

    /**
     * Shared identity matrix filled once in the static block; because every user sees the same
     * array, a write would affect all of them.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Returns the shader handle, or 0 after logging and deleting the shader when compilation
     * failed; callers test for 0.
     */
    private static int compileShaderSource(int type, String shaderSource) {
        int[] compileStatus = new int[1];

        int shader = GlApi.createShader(type);
        GlApi.glShaderSource(shader, shaderSource);
        GlApi.compileShader(shader);
        GlApi.getShaderCompileStatus(shader, compileStatus);

        if (compileStatus[0] == 0) {
            LSOLog.e("Could not compile shader " + type + ":");
            LSOLog.e(" " + GlApi.getShaderInfoLog(shader));
            GlApi.deleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * Returns texName unchanged when the bitmap is null or recycled. Example: -1 with a valid
     * bitmap yields a newly generated id, while 5 re-uploads into texture 5 and returns 5.
     */
    public static int loadBitmapTexture(Bitmap bitmap, int texName, boolean release) {
        int[] tempTex= new int[1];

        if (bitmap != null && !bitmap.isRecycled()) {
            if (texName == -1) {
                GlApi.genTextures(1, tempTex, 0);
                GlApi.bindTexture(GlApi.GL_TEXTURE_2D, tempTex[0]);

                GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                        GlApi.GL_TEXTURE_MAG_FILTER, GlApi.GL_LINEAR);
                GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                        GlApi.GL_TEXTURE_MIN_FILTER, GlApi.GL_LINEAR);

                GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                        GlApi.GL_TEXTURE_WRAP_S, GlApi.GL_CLAMP_TO_EDGE);
                GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                        GlApi.GL_TEXTURE_WRAP_T, GlApi.GL_CLAMP_TO_EDGE);

                GLUtils.texImage2D(GlApi.GL_TEXTURE_2D,
                        0,
                        bitmap,
                        0);
            } else {
                GlApi.bindTexture(GlApi.GL_TEXTURE_2D, texName);
                // texSubImage2D keeps the existing storage, so the bitmap must not be larger than
                // the texture first allocated under texName.
                GLUtils.texSubImage2D(GlApi.GL_TEXTURE_2D,
                        0,
                        0, 0,
                        bitmap);
                tempTex[0] = texName;
            }
            // With release true the bitmap is recycled after upload and the caller can no longer
            // use it.
            if (release) {
            	bitmap.recycle();
            }
            return tempTex[0];
        }

        return texName;
    }
    
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = 0;

        int vertexShader = compileShaderSource(GlApi.GL_VERTEX_SHADER, vertexSource);
        // A failed vertex compile returns 0 before the fragment shader is compiled.
        if (vertexShader == 0) return 0;

        int fragmentShader = compileShaderSource(GlApi.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) return 0;

        int[] linkStatus = new int[1];
        program = GlApi.createProgram();

        if (program == 0) LSOLog.e("Could not create program");

        GlApi.setIntState(program, vertexShader);
        GlApi.setIntState(program, fragmentShader);
        GlApi.linkProgram(program);
        GlApi.getProgramStatus(program, linkStatus);
        // On link failure the info log is printed and the program is deleted, so 0 comes back just
        // as for a compile failure.
        if (linkStatus[0] != GlApi.GL_TRUE) {
            LSOLog.e("Could not link program: ");
            LSOLog.e(GlApi.glGetProgramInfoLog(program));
            GlApi.glDeleteProgram(program);
            program = 0;
        }

        return program;
    }

    /**
     * Same -1 convention as loadBitmapTexture, but data is read as RGBA unsigned bytes,
     * width*height*4 in all; a 2x2 texture reads 16 bytes.
     */
    public static int loadBufferTexture(Buffer data, int width, int height, int texName) {
        int[] tempTex= new int[1];

        if (texName == -1) {
            GlApi.genTextures(1, tempTex, 0);
            GlApi.bindTexture(GlApi.GL_TEXTURE_2D, tempTex[0]);

            GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                    GlApi.GL_TEXTURE_MAG_FILTER, GlApi.GL_LINEAR);
            GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                    GlApi.GL_TEXTURE_MIN_FILTER, GlApi.GL_LINEAR);

            GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                    GlApi.GL_TEXTURE_WRAP_S, GlApi.GL_CLAMP_TO_EDGE);
            GlApi.setTexParameterf(GlApi.GL_TEXTURE_2D,
                    GlApi.GL_TEXTURE_WRAP_T, GlApi.GL_CLAMP_TO_EDGE);

            GlApi.loadTexImage(GlApi.GL_RGBA, width, height,
                    GlApi.GL_RGBA, GlApi.GL_UNSIGNED_BYTE,
                    data);
        } else {
            GlApi.bindTexture(GlApi.GL_TEXTURE_2D, texName);
            GlApi.loadTexSubImage(width, height, GlApi.GL_UNSIGNED_BYTE, data);

            tempTex[0] = texName;
        }

        return tempTex[0];
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        // GL reads the floats correctly only in native byte order.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // Rewinding to 0 lets GL read from the first coordinate.
        fb.position(0);
        return fb;
    }
}
