/*
 * Crops a GL filter's sampling to a rectangle in texture space. setRegion takes that rectangle
 * directly as 0..1 fractions, while setCrop takes pixels and divides them by the frame size. The
 * four uniform locations are looked up in onInit, so setRegion and setCrop target the right
 * uniforms only after onInit has run. The first onOutputSizeChanged records the frame size,
 * converts any pixel crop stored earlier and uploads all four bounds; later size changes keep the
 * first frame size and bounds. Texel offsets follow one axis, chosen by the vertical flag.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;

public final class CropRegionFilter extends LanSongFilter
{
    /**
     * Frame size in pixels, fixed by the first onOutputSizeChanged; while it is zero, setCrop only
     * stores the pixel values.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Crop bounds as texture fractions; the defaults span the whole texture, 0..1 on both axes.
     */
    private float texStartX = 0.0F;
    private float texStartY = 0.0F;
    private float texEndX = 1.0F;
    private float texEndY = 1.0F;
    private int startXLocation;
    private int endXLocation;
    private int startYLocation;
    private int endYLocation;
    /**
     * Multiplier on the one-texel step written to the offset uniforms.
     */
    private float texelScale = 1.0F;
    /**
     * Pixel crop kept so it can still be converted once the frame size becomes known.
     */
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    private boolean vertical = false;
    /**
     * Lets only the first onOutputSizeChanged record the size and upload the bounds.
     */
    private boolean outputSizeSet = false;

    private CropRegionFilter()
    {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}", "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}");
    }

    public CropRegionFilter(boolean vertical)
    {
        this();
        this.texelScale = 1.0F;
        this.vertical = vertical;
    }

    /**
     * Writes the one-texel step along a single axis: horizontal sets texelScale/outputWidth on
     * width and 0 on height, so scale 2 at width 720 gives about 0.00278. It reads mOutputWidth
     * and mOutputHeight, so it means something only after the output size is set.
     */
    final void updateTexelOffsets()
    {
        int widthOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelWidthOffset");
        int heightOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelHeightOffset");

        if (!this.vertical)
        {
        	super.setFloat(widthOffsetLocation, this.texelScale / (float)this.mOutputWidth);
        	super.setFloat( heightOffsetLocation, 0.0F);
        }
        else
        {
        	super.setFloat(widthOffsetLocation, 0.0F);
        	super.setFloat(heightOffsetLocation, this.texelScale / (float)this.mOutputHeight);
        }

    }

    public final int getFrameWidth()
    {
        return this.frameWidth;
    }
    /**
     * The offset update is queued with runOnDraw as a CropRegionTask, so it runs later on the
     * drawing side rather than here.
     */
    public final void setTexelScale(float scale)
    {
        this.texelScale = scale;
        super.runOnDraw(new CropRegionTask(this));
    }
    /**
     * The end is start plus size, so x 0.25 with width 0.5 gives 0.25..0.75; nothing caps it at 1.
     * A negative origin or a non-positive size leaves the old region in place.
     */
    public final void setRegion(float x, float y, float width, float height)
    {
        if (x >= 0.0F && y >= 0.0F && width > 0.0F && height > 0.0F)
        {
            this.texStartX = x;
            this.texStartY = y;
            this.texEndX = x + width;
            this.texEndY = y + height;
            super.setFloat(this.startXLocation, this.texStartX);
            super.setFloat(this.endXLocation, this.texEndX);
            super.setFloat(this.startYLocation, this.texStartY);
            super.setFloat(this.endYLocation, this.texEndY);
        }
    }
    /**
     * Pixels are divided by the frame size: crop 100,50,200,100 on a 400x200 frame gives
     * 0.25..0.75 on both x and y. Before the frame size is known, only the pixel values are kept
     * and onOutputSizeChanged converts them.
     */
    public final void setCrop(int x, int y, int width, int height)
    {
        if (x >= 0 && y >= 0 && width > 0 && height > 0)
        {
            this.cropX = x;
            this.cropY = y;
            this.cropWidth = width;
            this.cropHeight = height;

            if (this.frameWidth > 0 && this.frameHeight > 0)
            {
                this.texStartX = (float)this.cropX / (float)this.frameWidth;
                this.texStartY = (float)this.cropY / (float)this.frameHeight;
                this.texEndX = (float)(this.cropX + width) / (float)this.frameWidth;
                this.texEndY = (float)(this.cropY + height) / (float)this.frameHeight;
                super.setFloat(this.startXLocation, this.texStartX);
                super.setFloat(this.endXLocation, this.texEndX);
                super.setFloat(this.startYLocation, this.texStartY);
                super.setFloat(this.endYLocation, this.texEndY);
            }
        }

    }
   

    public final int getFrameHeight()
    {
        return this.frameHeight;
    }
	@Override
	public final void onInit(int programId) {

		super.onInit(programId);
        // Fetched once per program; setRegion, setCrop and onOutputSizeChanged write through these
        // locations.
        this.startXLocation = GLES20.glGetUniformLocation(this.getProgram(), "startX");
        this.endXLocation = GLES20.glGetUniformLocation(this.getProgram(), "endX");
        this.startYLocation = GLES20.glGetUniformLocation( this.getProgram(), "startY");
        this.endYLocation = GLES20.glGetUniformLocation( this.getProgram(), "endY");
	}

	@Override
	public final void onOutputSizeChanged( int width, int height) {

	     super.onOutputSizeChanged( width,height);
         if (!this.outputSizeSet)
            {

                this.outputSizeSet = true;
                // Runs before frameWidth is stored, but it reads mOutputWidth and mOutputHeight,
                // which the super call above has just set.
                this.updateTexelOffsets();
                this.frameWidth = width;
                this.frameHeight = height;

                // A stored pixel crop overrides the current bounds here; with no crop, cropWidth
                // is zero and the current bounds (default or from setRegion) are uploaded
                // unchanged.
                if (this.cropX >= 0 && this.cropY >= 0 && this.cropWidth > 0 && this.cropHeight > 0 && this.frameWidth > 0 && this.frameHeight > 0)
                {
                    this.texStartX = (float)this.cropX / (float)this.frameWidth;
                    this.texStartY = (float)this.cropY / (float)this.frameHeight;
                    this.texEndX = (float)(this.cropX + this.cropWidth) / (float)this.frameWidth;
                    this.texEndY = (float)(this.cropY + this.cropHeight) / (float)this.frameHeight;
                }

                super.setFloat(this.startXLocation, this.texStartX);
                super.setFloat(this.endXLocation, this.texEndX);
                super.setFloat(this.startYLocation, this.texStartY);
                super.setFloat(this.endYLocation, this.texEndY);
         }
		
	}
}
