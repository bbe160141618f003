/*
 * Renders one input texture through a LanSongFilter into an offscreen texture of fixed
 * width×height and returns that texture's id. On its first call, or after releaseResources,
 * drawFrame builds the shader program and a new framebuffer, texture and renderbuffer. The program
 * is chosen by filter subclass or compiled from the filter's own shaders. Each call then sets the
 * colour-percent uniforms, draws the full-viewport quad into that target and returns textures[0].
 * releaseResources frees the GL objects and drops the filter, so the next drawFrame starts again
 * with a default LanSongFilter; all calls need the GL context current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyWhiteFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongTransformFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

final public class FilterRenderer2 {

	/**
	 * Full-viewport quad as four x,y pairs in the order bottom-left, bottom-right, top-left,
	 * top-right.
	 */
	private static final float[] vertexCoords = { -1.0F, -1.0F, 1.0F, -1.0F,
			-1.0F, 1.0F, 1.0F, 1.0F, };

	/**
	 * Matches vertexCoords corner by corner with (0,0) at the bottom-left, so the image is drawn
	 * without flipping.
	 */
	private static final float[] texCoords = { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
			1.0F, 1.0F, 1.0F, };

	/**
	 * Supplies the precision line and the inputImageTexture sampler declaration that the filter's
	 * fragment text is appended to on the compile path.
	 */
	private final String fragmentHeader="precision mediump float;\nuniform sampler2D inputImageTexture;\n";

	/**
	 * Shared by every instance; the transform path reads vertexBuf and puts its position back to
	 * 0, so later users of the shared buffer still start at the first float.
	 */
	private static final FloatBuffer vertexBuffer = GlHelper.createFloatBuffer(vertexCoords);
	private static final FloatBuffer texBuffer = GlHelper.createFloatBuffer(texCoords);

	private int coordsPerVertex;
	private int vertexCount;
	private int vertexStride;
	private FloatBuffer texBuf;
	private FloatBuffer vertexBuf;
	private int texStride;

	/**
	 * Stays false until drawFrame has built the program and offscreen target; releaseResources
	 * sets it back to false so the next draw rebuilds them.
	 */
	private boolean initialized;
	
	private int[] frameBuffers;
	private int[] textures;
	private int[] renderBuffers;
	private int width;
	private int height;
	private int programId=-1;
	private int positionLoc;
	private int texCoordLoc;
	
	protected LanSongFilter filter=null;
	
	/**
	 * A location stays -1 when the program has no uniform of that name, and drawFrame then skips
	 * that upload; each value starts at 1.0.
	 */
	private int alphaLoc=-1;
	private float alphaValue=1.0f;
	
	private int redLoc=-1;
	private float redValue=1.0f;
	
	private int greenLoc=-1;
	private float greenValue=1.0f;
	
	private int blueLoc=-1;
	private float blueValue=1.0f;

	public FilterRenderer2(int width, int height,LanSongFilter cf) {
		this.initialized = false;
		this.width = width;
		this.height = height;
		this.texBuf =texBuffer;
		this.vertexBuf = vertexBuffer;
		
		this.coordsPerVertex=2;
		// 2 floats per vertex × 4 bytes per float gives an 8-byte stride, and 8 floats / 2 gives 4
		// vertices.
		this.vertexStride = this.coordsPerVertex << 2;
		this.vertexCount= 8 / this.coordsPerVertex;
		this.texStride = 8;

		this.initialized = false;
		
		this.filter=cf;
	}

	protected final int drawFrame(int texId){
		// A disabled filter bypasses everything, even first-time setup, and the caller's texture
		// id comes back unchanged.
		if(this.filter!=null && this.filter.disableFilter){
			return texId;
		}
		
		if (!this.initialized) {
			if(this.filter==null || this.filter.disableFilter==false){
				// With no filter supplied, a plain LanSongFilter is created so that a program can
				// still be built.
				if(this.filter == null) {
					this.filter = new LanSongFilter();
				}

				if(this.filter != null && this.filter.canDestroy()) {
					this.filter.onDestroy();
				}

				if(this.programId==-1){
					GLES20.glDeleteProgram(this.programId);
					this.programId = -1;
				}
				// An uninitialized filter gets a program. Known subclasses take a prebuilt one
				// from CompositionBridge or LayerShader; any other filter compiles its vertex
				// shader together with fragmentHeader plus its fragment shader. init and
				// onOutputSizeChanged then tie the filter to that program and size, while an
				// already initialized filter reuses its own program.
				if (!this.filter.isInited()) {

                    if (this.filter instanceof LanSongBeautyWhiteFilter) {
                        this.programId=CompositionBridge.shaderQueryA();
                    }else if (this.filter instanceof LanSongBeautyFilter) {
                        this.programId=CompositionBridge.shaderQueryB();
                    }else if(this.filter instanceof SketchAdjustFilter ){
						this.programId= LayerShader.gxo8();
					} else if(this.filter instanceof RgbaPercentBaseFilter) {
						this.programId = LayerShader.vxo1();
					} else if(this.filter instanceof RgbaPercentFilter){
						this.programId = LayerShader.vxo2();
					}else if(this.filter instanceof LanSongMaskBlendFilter){
						this.programId = LayerShader.vf1();
					}else if(this.filter instanceof LSOXMaskBlendFilter){
						this.programId = LayerShader.vf1();
					}else if(this.filter instanceof CropRegionFilter){
						this.programId = LayerShader.vf2();
					}else{
						String fragmentText=this.fragmentHeader+this.filter.getFragmentShader();

						this.programId = GlHelper.createProgram(this.filter.getVertexShader(),fragmentText);
					}
					this.filter.init(this.programId);
					this.filter.onOutputSizeChanged(width, height);
				}else{
					this.programId=this.filter.getProgramId();
				}

				this.filter.usedRetain();
				
				// The quad and the colour percentages only reach a shader that declares the
				// attributes "position" and "inputTextureCoordinate" and the uniforms
				// alphaPercent, redPercent, greenPercent and bluePercent.
				this.positionLoc =  GlApi.getAttribLocation(this.programId, "position");
				this.texCoordLoc = GlApi.getAttribLocation(this.programId,"inputTextureCoordinate");
				
				this.alphaLoc= GLES20.glGetUniformLocation(this.programId,  "alphaPercent");
				this.redLoc= GLES20.glGetUniformLocation(this.programId,  "redPercent");
				this.greenLoc= GLES20.glGetUniformLocation(this.programId,  "greenPercent");
				this.blueLoc= GLES20.glGetUniformLocation(this.programId,  "bluePercent");
			}

			int bufferWidth = this.width;
			int bufferHeight = this.height;
			// Old GL objects are deleted before new ones are generated, so repeated setups do not
			// pile up framebuffers, textures or renderbuffers; the output texture is then
			// allocated as width×height RGBA with no initial pixels.
			if (this.frameBuffers != null)
			{
				GLES20.glDeleteFramebuffers(1, this.frameBuffers, 0);
				this.frameBuffers = null;
			}
			if (this.textures != null)
			{
				GlApi.deleteTextures(1, this.textures);
				this.textures = null;
			}
			if (this.renderBuffers != null)
			{
				GLES20.glDeleteRenderbuffers(1, this.renderBuffers, 0);
				this.renderBuffers = null;
			}
			
			this.frameBuffers = new int[1];
			this.textures = new int[1];
			this.renderBuffers = new int[1];
			
			GlApi.genFramebuffers(this.frameBuffers, 0);
			GlApi.genRenderbuffers(this.renderBuffers);
			GlApi.genTextures(1, this.textures, 0);
			
			GlApi.activateTextureUnit(this.frameBuffers[0]);
			GlApi.useProgram(33984);
			GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
			GlApi.loadTexImage(GLES20.GL_RGBA, bufferWidth, bufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,null);
			
			CompositionBridge.shaderStep1(bufferWidth, bufferHeight , this.textures[0], this.renderBuffers[0]);
			
			this.initialized = true;
		}

	
		 // Every frame passes frameBuffers[0] to shaderStep2 and the output size to shaderStep3
		 // before anything is drawn.
		 CompositionBridge.shaderStep2(this.frameBuffers[0]) ;

		 CompositionBridge.shaderStep3(this.width,  this.height);
		
	
		FloatBuffer useVertexBuffer =null;
		// Scales the y of a copy of the quad by height/width and keeps x unchanged. For example,
		// 1280×720 gives a ratio of 0.5625, so y = ±1 becomes ±0.5625.
		if( this.filter != null && this.filter instanceof LanSongTransformFilter){//我们保持Transform时,宽度不变,只修改高度;
			
		   float[] obst=new float[8];
		   ((Buffer) vertexBuf).position(0);
		   vertexBuf.get(obst);
		   ((Buffer) vertexBuf).position(0);
		   
		   float ratio=(float) this.height / this.width;
		   obst[1]  =obst[1]  *ratio;
		   obst[3]=obst[3]  *ratio;
		   obst[5]  =obst[5]  *ratio;
		   obst[7]=obst[7]  *ratio;
		   
		   // 32 bytes hold the 8 floats of the scaled quad.
		   useVertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		   ((Buffer) useVertexBuffer.put(obst)).position(0);
		}else{
			useVertexBuffer=vertexBuffer;
		}	
		
		
		int realVertexCount=this.vertexCount;
		int realCoordsPerVertex=this.coordsPerVertex;
		int realVertexStride=this.vertexStride;
		FloatBuffer realTexBuf=this.texBuf;
		int realTexStride=this.texStride;
		
		// When the blur filter is marked dirty, its program is recompiled from its current shader
		// texts. The flag is cleared even when either text is null and no program was built.
		if(this.filter != null && this.filter instanceof RadiusBlurFilter){
            RadiusBlurFilter blur=(RadiusBlurFilter)this.filter;
            
            if(blur.isDirty()){
                String fragmentText=this.fragmentHeader+((RadiusBlurFilter)this.filter).getFragmentShaderText();	
                String vertText=blur.getVertexShaderText();
                if(fragmentText!=null && vertText!=null){
                    this.programId = GlHelper.createProgram(blur.getVertexShaderText(), fragmentText);
                }
                  blur.clearDirty();
            }
        }
		
		int prog;
		// The program comes from the filter itself, except for RadiusBlurFilter, which uses the
		// program held here. If that id is still -1, nothing is drawn: a warning is logged,
		// initShader runs, and the output texture is returned as it stands.
		if(this.filter !=null && ! (this.filter instanceof RadiusBlurFilter)){
			prog=this.filter.getProgramId();
		}else{
			prog=this.programId;
			
			
			if(this.programId==-1){
				LSOLog.w("open gl render error code 601");
				CompositionBridge.initShader();
				return this.textures[0];
			}
		}
		GlApi.setStateFlag(prog);
		if(alphaLoc!=-1){
			GlApi.setUniform1f(alphaLoc, alphaValue);
		}
		if(redLoc!=-1){
			GlApi.setUniform1f(redLoc, redValue);
		}
		if(greenLoc!=-1){
			GlApi.setUniform1f(greenLoc, greenValue);
		}
		if(blueLoc!=-1){
			GlApi.setUniform1f(blueLoc, blueValue);
		}
		// Queued filter tasks run after the program and colour uniforms have been set.
		if(this.filter != null){
			this.filter.runPendingOnDrawTasks();
		}
		
		GlApi.useProgram(33984);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, texId);
		
		GlApi.disableVertexAttribArray(this.positionLoc);
		GLES20.glVertexAttribPointer(this.positionLoc, realCoordsPerVertex, GLES20.GL_FLOAT, false, realVertexStride, useVertexBuffer);
		GlApi.disableVertexAttribArray(this.texCoordLoc);
		GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, realTexStride, realTexBuf);
		
		if(this.filter !=null){
			 // Called on every frame, so the filter's size matches this renderer's width and
			 // height before each draw.
			 this.filter.onOutputSizeChanged(width, height);//在这里设置 视图大小.;
			 this.filter.onDrawArraysPre();
		}
		
		
			LayerShader.b(realVertexCount);
	
		
		if(this.filter !=null){
			 this.filter.onDrawArraysAfter();
		}
		
		// After the draw, attribute, texture and program state are reset and initShader runs; then
		// the offscreen texture holding the result is returned.
		GlApi.disableCapability(this.positionLoc);
		GlApi.disableCapability(this.texCoordLoc);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		GlApi.setStateFlag(0);
		CompositionBridge.initShader();
		return this.textures[0];
	}

	/**
	 * Frees the offscreen GL objects if they exist. It destroys the filter and deletes the program
	 * only when the filter allows it, then forgets both. The program id becomes -1 even when the
	 * program was not deleted.
	 */
	protected final void releaseResources()
	{
		 if(initialized){
				if (frameBuffers != null)
				{
					GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
					frameBuffers = null;
				}
				if (textures != null)
				{
					GlApi.deleteTextures(1, textures);
					textures = null;
				}
				if (renderBuffers != null)
				{
					GLES20.glDeleteRenderbuffers(1, renderBuffers, 0);
					renderBuffers = null;
				}
				
				this.initialized=false;
		 }
		 if(filter !=null && filter.canDestroy()){
			 filter.onDestroy();
			 if(this.programId!=-1){
				 GLES20.glDeleteProgram(this.programId);
			 }
		 }
		 this.programId = -1;
		filter=null;
	}
}
