/*
 * Adds a second texture to a filter and tracks where it comes from: a bitmap or RGBA buffer
 * uploaded into a texture this filter owns, or an outside texture id that it only borrows. Each
 * change of source is queued as a draw task, so uploads and deletes happen on the drawing thread.
 * Before each draw, onDrawArraysPre feeds the second coordinate set, binds the second texture to
 * unit 3 and writes the invert flag, then switches back to unit 0. onDestroy deletes the texture
 * only when this filter owns it.
 */
package com.lansosdk.LanSongFilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.box.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 双输入滤镜: 第二个输入来自一张图片或一个已有的纹理, 在片元着色器里是inputImageTexture2,
 * 坐标是textureCoordinate2. 着色器里若有maskInvert, 它按setBitmap(bitmap, invert)取0或1.
 */
public class LanSongTwoInputFilter extends LanSongFilter {

    /**
     * Each location stays -1 when the shader lacks that name; GL ignores uniform writes to
     * location -1.
     */
    private int coordinateAttribute = -1;
    private int textureUniform = -1;
    private int invertUniform = -1;
    /**
     * -1 until a source has been set.
     */
    private int secondTexture = -1;
    /**
     * True only when secondTexture was created here; this decides whether it may be reused for the
     * next upload or deleted.
     */
    private boolean ownTexture = false;
    private boolean invert = false;
    private FloatBuffer coordinateBuffer;

    public LanSongTwoInputFilter(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public LanSongTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Gives the second input upright coordinates from the start, so onDrawArraysPre always has
        // a buffer.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        coordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        textureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        invertUniform = GLES20.glGetUniformLocation(programId, "maskInvert");
    }

    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A null bitmap is ignored now, and a recycled one is skipped when the task runs; an owned
        // texture is passed in for reuse, otherwise -1 asks for a new one, which leaves a borrowed
        // texture untouched.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    secondTexture = GlHelper.loadBitmapTexture(bitmap, ownTexture ? secondTexture : -1, false);
                    ownTexture = true;
                }
            }
        });
    }

    /**
     * @param invert 为true时着色器把第二个输入(遮罩)反过来用.
     */
    public void setBitmap(Bitmap bitmap, boolean invert) {
        // invert is stored at once, not queued, so it applies from the next onDrawArraysPre even
        // while the bitmap upload is still pending.
        this.invert = invert;
        setBitmap(bitmap);
    }

    /**
     * 用一个已有的纹理做第二个输入; -1表示没有第二个输入.
     */
    public void setSecondTexture(final int textureId) {
        // A texture this filter created is deleted first; the borrowed id is then used and never
        // deleted here.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                releaseOwnTexture();
                secondTexture = textureId;
            }
        });
    }

    /**
     * 用RGBA数据做第二个输入, 每帧可以更新.
     */
    protected void setSecondBuffer(final ByteBuffer rgba, final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Reuses the owned texture from frame to frame instead of making one per call; the
                // buffer is captured by reference and read only when the task runs.
                secondTexture = GlHelper.loadBufferTexture(rgba, width, height, ownTexture ? secondTexture : -1);
                ownTexture = true;
            }
        });
    }

    /**
     * 设置第二个纹理的旋转和镜像.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Each pair is the (s, t) coordinate for one of the four vertices; NORMAL uses (0,1),
        // (1,1), (0,0), (1,0), and the other cases move these corners around.
        float[] coords;
        switch (rotation) {
            case ROTATION_90:
                coords = new float[]{1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
                break;
            case ROTATION_180:
                coords = new float[]{1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
                break;
            case ROTATION_270:
                coords = new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};
                break;
            default:
                coords = new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
                break;
        }
        // Mirroring is applied after rotating: with flipHorizontal, NORMAL's first pair (0,1)
        // becomes (1,1).
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        // Four bytes per float in native order, for a client-side array given to
        // glVertexAttribPointer; the position is reset to 0 so GL reads from the first pair. This
        // runs on the caller's thread, and the new buffer is swapped in without being queued.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        coordinateBuffer = buffer;
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(coordinateAttribute);
        GLES20.glVertexAttribPointer(coordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);
        // The second texture goes on unit 3, and the active unit is set back to 0 afterwards so
        // binds made after this hook land on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
        GLES20.glUniform1i(textureUniform, 3);
        // maskInvert is written as exactly 0 or 1, which the mask shader uses as a mix weight.
        GLES20.glUniform1f(invertUniform, invert ? 1f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        // super clears the task queue first, so a pending upload cannot create a new texture after
        // the delete here.
        super.onDestroy();
        releaseOwnTexture();
        secondTexture = -1;
    }

    /**
     * Deletes only a texture this filter created; a borrowed id is left to its owner.
     */
    private void releaseOwnTexture() {
        if (ownTexture) {
            GLES20.glDeleteTextures(1, new int[]{secondTexture}, 0);
            ownTexture = false;
        }
    }
}
