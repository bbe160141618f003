/*
 * Applies a time-driven mask to a layer texture. drawMask builds an offscreen framebuffer with a
 * color texture and a renderbuffer on first use or after the display size changes, and sets up the
 * LanSongMaskBlendFilter program. When a MaskAnimation is set, it picks the bitmap for timeUs over
 * the configured duration, draws the input texture through the blend filter into that framebuffer,
 * and returns the framebuffer's texture. With no mask, or a disabled filter, the input id comes
 * back unchanged. setMask unregisters the previous mask from ResourcePool, and destroy deletes the
 * program, the GL objects and the filter.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;

import java.nio.FloatBuffer;

/**
 * 图层级别的特效控制.
 * mask动画部分;
 */
public final class MaskRenderer {

    private int width;
    private int height;
    
    private MaskAnimation mask;
    /**
     * Total mask time, in the same unit as timeUs; it stays 0 until setDuration, which gives
     * getMaskAt a zero divisor.
     */
    private long duration;

    private LanSongMaskBlendFilter blendFilter;

    private int[] framebuffers;
    private int[] textures;
    private int[] renderbuffers;
    private final String precisionHeader = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";

    /**
     * When false, drawMask rebuilds the framebuffer objects; releaseFramebuffers resets it.
     */
    private boolean initialized = false;                          
    
    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;
    private int coordsPerVertex;
    private int vertexStride;
    private int vertexCount;
    /**
     * Bytes between texture coordinate pairs: two floats of four bytes each.
     */
    private int texStride;

    /**
     * Corners of the full clip-space square, ordered bottom-left, bottom-right, top-left,
     * top-right; the texture coordinates below follow the same order.
     */
    private static final float[] VERTEX_COORDS = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};

    private static final float[] TEXTURE_COORDS = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};

    private static final FloatBuffer VERTEX_BUFFER = GlHelper.createFloatBuffer(VERTEX_COORDS);
    private static final FloatBuffer TEXTURE_BUFFER = GlHelper.createFloatBuffer(TEXTURE_COORDS);

    private int programId = -1;
    private int positionHandle;
    private int texCoordHandle;

    public MaskRenderer() {
    	blendFilter =new LanSongMaskBlendFilter();
        this.initialized = false;
        this.duration = 0L;
        this.texCoordBuffer = TEXTURE_BUFFER;
        this.vertexBuffer = VERTEX_BUFFER;
        this.coordsPerVertex = 2;
        // Two coordinates times four bytes per float gives 8.
        this.vertexStride = this.coordsPerVertex << 2;    //2*sizeof(float);
        // 8 floats at 2 per vertex gives 4 vertices.
        this.vertexCount = VERTEX_COORDS.length / this.coordsPerVertex;
        this.texStride = 8;	
        this.initialized = false;
    }

    /**
     * The result is either the input id or this renderer's own output texture, so callers must use
     * the returned id. That output texture is reused, so the next draw replaces its contents.
     */
    protected final int drawMask(int textureid, int displayWidth, int displayHeight, long timeUs) {
    	if(blendFilter!=null &&  blendFilter.disableFilter){
          return textureid;
    	}
    	
        // releaseFramebuffers also clears initialized, so the block below rebuilds everything at
        // the new size.
        if (this.height != displayHeight || this.width != displayWidth) {
            this.width = displayWidth;
            this.height = displayHeight;
        	releaseFramebuffers();
        }

        if (!this.initialized) {
        	if(!blendFilter.disableFilter){
            if(blendFilter.canDestroy()){
            	blendFilter.onDestroy();
            }
            
            // The first time, the filter is initialized with a program from LayerShader; later
            // rebuilds reuse the program the filter already has.
            if(!blendFilter.isInited()){
                this.programId =LayerShader.vf1();
                blendFilter.init(programId);
                blendFilter.onOutputSizeChanged(width, height);
            }else{
                this.programId =blendFilter.getProgramId();
            }
            
            // Called on every rebuild, including each size change.
            blendFilter.usedRetain();
            
            this.positionHandle = GlApi.getAttribLocation(this.programId, "position");
            this.texCoordHandle =GlApi.getAttribLocation(this.programId, "inputTextureCoordinate");
        	}

            if (this.framebuffers != null) {
                GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);
                this.framebuffers = null;
            }

            if (this.textures != null) {
            	GlApi.deleteTextures(1, this.textures);
                this.textures = null;
            }

            if (this.renderbuffers != null) {
                GLES20.glDeleteRenderbuffers(1, this.renderbuffers, 0);
                this.renderbuffers = null;
            }
            this.framebuffers = new int[1];
            this.textures = new int[1];
            this.renderbuffers = new int[1];
        	GlApi.genFramebuffers(this.framebuffers,0);
        	GlApi.genRenderbuffers(this.renderbuffers);

            GlApi.genTextures(1, this.textures, 0);
            GlApi.activateTextureUnit(this.framebuffers[0]);
            GlApi.useProgram(33984);
            GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
            GlApi.loadTexImage(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GlViewport.setupFramebuffer(this.width, this.height, this.textures[0], this.renderbuffers[0]);
            this.initialized = true;
        }

        	// Without a mask nothing is drawn and the input id is returned.
        	if (this.mask != null) {

        		// A null bitmap leaves the filter's previous mask bitmap in place.
        		Bitmap pic=mask.getMaskAt(timeUs, duration);
        		
        		if(pic!=null){
        			
        		    blendFilter.setMaskBitmap(pic, false);
                }
	            GlViewport.bindFramebuffer(this.framebuffers[0]);
	            GlViewport.setViewport(this.width, this.height);
	            
	            FloatBuffer vertexBuffer = this.vertexBuffer;
	            int vc = this.vertexCount;
	            int cpv = this.coordsPerVertex;
	            int vs = this.vertexStride;
	            FloatBuffer textureBuffer = this.texCoordBuffer;
	            int ts = this.texStride;
	            
	            GlApi.setStateFlag(this.programId);
	            if(blendFilter!=null){
	                blendFilter.runPendingOnDrawTasks();
	            }
	            GlApi.useProgram(33984);
	            GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureid);
	            GlApi.disableVertexAttribArray(this.positionHandle);
	            GLES20.glVertexAttribPointer(this.positionHandle, cpv, GLES20.GL_FLOAT, false, vs, vertexBuffer);
	            GlApi.disableVertexAttribArray(this.texCoordHandle);
	            GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, ts, textureBuffer);

	            // The output size is pushed to the filter on every frame, before the draw.
	            if(blendFilter!=null){
	            	blendFilter.onOutputSizeChanged(width, height);
	            	blendFilter.onDrawArraysPre();
	            }
	            LayerShader.drawArrays(vc);
	            if(blendFilter!=null){
	            	blendFilter.onDrawArraysAfter();
	            }
                GlApi.disableCapability(this.positionHandle);
                GlApi.disableCapability(this.texCoordHandle);
                GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
                GlApi.setStateFlag(0);
                GlViewport.unbindFramebuffer();
                // From here on the caller receives this renderer's texture instead of the input.
                textureid = this.textures[0];
        	}
           
        return textureid;
    }
    

    /**
     * Returns early when nothing was built; otherwise it deletes each object and marks the
     * renderer uninitialized, so the next drawMask rebuilds.
     */
    public final void releaseFramebuffers() {
    	if(!initialized){
    		return;
    	}
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);
            this.framebuffers = null;
        }
        if (this.textures != null) {
        	GlApi.deleteTextures(1, this.textures);
            this.textures = null;
        }
        if (this.renderbuffers != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderbuffers, 0);
            this.renderbuffers = null;
        }
        this.initialized = false;
    }
    

    protected final void setDuration(long duration) {
        this.duration = duration;

    }

    /**
     * 设置Mask, 之前的Mask交给资源池回收;
     * @param mask 新的Mask
     */
    protected final void setMask(MaskAnimation mask) {
        // The old mask is unregistered even when it is the same object as the new one.
        if (this.mask != null) {
        	ResourcePool.getInstance().unregister(this.mask);
        }
        this.mask = mask;
    }

  
	/**
	 * Leaves blendFilter null and initialized false, so drawMask is not to be called afterwards.
	 */
	protected final void destroy() {
        if ( this.programId!=-1) { 
        	GLES20.glDeleteProgram(this.programId);
            this.programId = -1;
        }
     
     	releaseFramebuffers();
     	if(blendFilter!=null && blendFilter.canDestroy() ){
     		blendFilter.onDestroy();
     	}
     	blendFilter=null;
     	
    }
}
