/*
 * Owns an offscreen render target of fixed size. The constructor creates a framebuffer, a
 * renderbuffer and a width x height RGBA texture through GlApi, then checks the completeness
 * status. bindAndClear passes the framebuffer handle, the viewport size and an all-zero clear
 * color to GlApi. getTextureId exposes the color texture for sampling. releaseBuffers frees the
 * framebuffer and renderbuffer, and destroy frees those and the texture; all of these use GLES20
 * and so need a current GL context on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

public final class FramebufferHolder
{
    private int width;
    private int height;
    private int[] framebufferHandle;
    private int[] textureHandle;
    private int[] renderbufferHandle;
    private float spareX = 0.0F;
    private float spareY = 0.0F;
    private float spareZ = 0.0F;
    private float spareW = 0.0F;

    protected FramebufferHolder(int width, int height)
    {
        this.width = width;
        this.height = height;
        
        if (this.framebufferHandle != null)
        {
           GLES20.glDeleteFramebuffers(1, this.framebufferHandle, 0);
            this.framebufferHandle= null;
        }

        if (this.textureHandle != null)
        {
        	GlApi.deleteTextures(1, this.textureHandle);
            this.textureHandle = null;
        }

        if (this.renderbufferHandle != null)
        {
        	GLES20.glDeleteRenderbuffers(1, this.renderbufferHandle, 0);
            this.renderbufferHandle = null;
        }

        this.framebufferHandle = new int[1];
        this.textureHandle = new int[1];
        this.renderbufferHandle = new int[1];
        
        GlApi.genFramebuffers(this.framebufferHandle,0);
        GlApi.genRenderbuffers(this.renderbufferHandle);
        GlApi.useProgram(GLES20.GL_TEXTURE0);
        GlApi.genTextures(1, this.textureHandle, 0);
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.textureHandle[0]);
        // Texture storage of width x height with no initial pixels; clamp-to-edge wrapping and
        // linear filtering are set next.
        GlApi.loadTexImage(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlApi.unbindFramebuffer(this.renderbufferHandle[0]);
        GlApi.setRenderbufferStorage( this.width, this.height);
        GlApi.bindBuffer(this.renderbufferHandle[0]);
        GlApi.activateTextureUnit(this.framebufferHandle[0]);
        GlApi.deleteBuffer(this.textureHandle[0]);

        // A status other than complete is only logged; construction still finishes and the object
        // is returned.
        int status = GlApi.createSurfaceHandle();
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            LSOLog.e(": Failed to set up render buffer with status " + status);
        }

        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlApi.activateTextureUnit(0);
    }

    /**
     * The texture is left alone, so getTextureId still works after this; destroy adds the texture
     * deletion. Each handle is nulled after deletion, so a repeated call skips it.
     */
    public final void releaseBuffers()
    {
        if (this.framebufferHandle != null)
        {
            GLES20.glDeleteFramebuffers(1, this.framebufferHandle, 0);
            this.framebufferHandle = null;
        }

        if (this.renderbufferHandle != null)
        {
            GLES20.glDeleteRenderbuffers(1, this.renderbufferHandle, 0);
            this.renderbufferHandle = null;
        }
    }
   
    /**
     * Reads framebufferHandle[0], so it must not run after releaseBuffers or destroy.
     */
    protected final void bindAndClear()
    {
    	GlApi.activateTextureUnit(this.framebufferHandle[0]);
    	GlViewport.setViewport(this.width, this.height);
    	GlApi.setClearColor( 0.0F, 0.0F, 0.0F, 0.0F);
    	GlApi.bindFramebuffer( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
    /**
     * The array is nulled by destroy, after which this throws NullPointerException.
     */
    protected final int getTextureId()
    {

        return this.textureHandle[0];
    }

    protected final void destroy()
    {
        this.releaseBuffers();

        if (this.textureHandle != null)
        {
            GlApi.deleteTextures(1, this.textureHandle);
            this.textureHandle = null;
        }
    }
}
