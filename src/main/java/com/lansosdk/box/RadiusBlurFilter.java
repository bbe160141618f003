/*
 * Holds the shader text for a Gaussian blur along one axis, built from the radius. setRadius
 * rounds the radius, rebuilds both shader sources through EncodeUtil and raises a dirty flag.
 * isDirty, the shader getters and clearDirty expose that change, and nothing here recompiles the
 * program. onOutputSizeChanged sets the texel step to one output pixel along x, or along y when
 * vertical.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RadiusBlurFilter extends LanSongFilter
{
    private boolean vertical = false;
    private String vertexShaderText = null;
    private String fragmentShaderText = null;
    private float radius;
    private boolean reserved = false;
    private AtomicBoolean dirtyFlag = new AtomicBoolean(false);

    public RadiusBlurFilter(boolean vertical)
    {
        // Starts at radius 8 with the matching shader pair built for kernel size 16.
        super(EncodeUtil.buildGaussianBlurVertexShader(16L, 8.0F), EncodeUtil.buildGaussianBlurFragmentShader(16, 8.0F));
        this.vertexShaderText = EncodeUtil.buildGaussianBlurVertexShader(16L, 8.0F);
        this.fragmentShaderText = EncodeUtil.buildGaussianBlurFragmentShader(16, 8.0F);
        this.radius = 8.0F;
        this.vertical = vertical;
    }

    public final void setRadius(float radius)
    {
        synchronized (this)
        {
            // The rounded value is compared with the stored float, so 8.4 after 8 changes nothing,
            // while 8.6 rebuilds for radius 9.
            if (Math.round(radius) != this.radius)
            {
                this.radius = (float)Math.round(radius);
                long kernelSize = EncodeUtil.gaussianKernelSize(this.radius);
                String shader = EncodeUtil.buildGaussianBlurVertexShader(kernelSize, this.radius);

                // A null result from EncodeUtil keeps the previous text for that shader stage.
                if (shader != null)
                {
                    this.vertexShaderText = shader;
                }

                shader = EncodeUtil.buildGaussianBlurFragmentShader((int)kernelSize, this.radius);
                if (shader != null)
                {
                    this.fragmentShaderText = shader;
                }

                // Raised even if both builds returned null.
                this.dirtyFlag.set(true);
            }

        }
    }

    /**
     * The flag is atomic, so it can be read without the lock that guards the shader text.
     */
    protected final boolean isDirty()
    {
        return this.dirtyFlag.get();
    }

    protected final void clearDirty()
    {
        this.dirtyFlag.set(false);
    }

    protected final String getVertexShaderText()
    {
        synchronized (this)
        {
            return this.vertexShaderText;
        }
    }

    protected final String getFragmentShaderText()
    {
        synchronized (this)
        {
            return this.fragmentShaderText;
        }
    }
    @Override
    public final void onOutputSizeChanged(int width,int height)
    {
    	super.onOutputSizeChanged(width, height);
        // The step is one output pixel: width 720 gives about 0.00139 on x and 0 on y.
        int widthOffsetLocation = GLES20.glGetUniformLocation(super.getProgram(), "texelWidthOffset");
        int heightOffsetLocation = GLES20.glGetUniformLocation(super.getProgram(), "texelHeightOffset");

        if (!this.vertical)
        {
        	super.setFloat(widthOffsetLocation, 1.0F / (float)this.mOutputWidth);
        	super.setFloat(heightOffsetLocation, 0.0F);
        }
        else
        {
        	super.setFloat(widthOffsetLocation, 0.0F);
        	super.setFloat(heightOffsetLocation, 1.0F / (float)this.mOutputHeight);
        }

    }
}
