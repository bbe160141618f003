/*
 * A layer that draws a supplied GL texture fitted to the canvas and hosts sub layers through a
 * LayerManager3. initEffect sets the projection, centers and scales the sprite, creates the
 * manager sized to the fitted layer and signals onUpdate. On each frame, drawFrame applies effects
 * and has the manager draw its layers, and onDraw draws the texture and then renders the sub
 * layers. prepareTransform and finishTransform pause and resume those layers. The manager exists
 * only from initEffect until release.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 纹理层, 可以在其上添加子层(SubLayer).
 * 
 */
public class TextureLayer extends Layer {
	
	private int textureId;
	private final QuadVertices textureSource=new QuadVertices(GlConstants.NORMAL);
	
	private int textureWidth;
	private int textureHeight;
	
	private final Object frameLock=new Object();
	
	private float[] projectionMatrix = new float[16];
	
	private volatile boolean frameReady=false;
	private LayerManager3 subLayerManager;
	
	public TextureLayer(int texId,
			            int texKeepWidth,int texKeepHeight,
			            int width,int height,
			            LanSongFilter filter,DrawPadUpdateMode mode){
		super(width,height,filter,mode);
		
		this.textureId=texId;
		
		textureWidth=texKeepWidth;
		textureHeight=texKeepHeight;
		
		transform=new SpriteTransform(textureSource);
	}
	
	/**
	 * 创建一个子层;
	 * 
	 * @return
	 */
	public SubLayer addSubLayer(){
		// Returns null until initEffect creates the manager, and again after release.
		if(subLayerManager!=null){
			return subLayerManager.createPlainLayer();
		}else{
			return null;
		}
	}
	/**
	 * 创建一个使用主滤镜的子层
	 * 
	 * @param enabled 子层的enabled标志
	 * @return
	 */
	public SubLayer  addSubLayerUseMainFilter(boolean enabled){
		if(subLayerManager!=null){
			return subLayerManager.createLayer(enabled);
		}else{
			return null;
		}
	}
	
	
	@Override
	protected final int initEffect(){
		super.initEffect();
		Matrix.orthoM(projectionMatrix, 0, 
				0, 
				canvasWidth,
				0, 
				canvasHeight, 
				-1.0f, 1.0f);
		
		transform.setTranslation(canvasWidth / 2.0f, canvasHeight / 2.0f);
		
		float newWidth=textureWidth, newHeight=textureHeight;
	    // Areas are compared, then the side that exceeds the canvas more is fitted. For example, a
	    // 1920x1080 texture on a 720x1280 canvas gives 2,073,600 > 921,600, so the width becomes
	    // 720 and the height 1080*720/1920 = 405. A texture within the canvas area keeps its size even if one side is
	    // larger.
	    if(textureWidth*textureHeight > canvasWidth*canvasHeight){ //如果图片超过了宽和高，则缩放至合适位置。
	        if(textureWidth*canvasHeight > textureHeight*canvasWidth){
	        	newHeight = newHeight * canvasWidth / newWidth;
	        	newWidth = canvasWidth;
	        }else{
	            newWidth = newWidth * canvasHeight / newHeight;
	            newHeight = canvasHeight;
	        }
	    }
	    if(transform !=null){
	    	transform.setScale(newWidth,newHeight);
	    }
	    layerWidth=(int)newWidth;
	    layerHeight=(int)newHeight;
	    
	    applyPendingState();
	    
	    // The manager works in canvas size, with its view size set to the fitted layer size.
	    subLayerManager=new LayerManager3(canvasWidth,canvasHeight,3);
	    applyPendingState();
	    subLayerManager.setViewSize(layerWidth, layerHeight);
	    
	    // Wakes a thread waiting in onUpdate, which then returns true.
	    synchronized (frameLock) {
			frameReady = true;	
			frameLock.notify();
		}
	    
	    return 0;
	}

	@Override
	protected final boolean canUpdate() {
		return true;
	}

	@Override
	protected final boolean canDraw() {
		return true;
	}

	@Override
	protected final void onReset() {
		super.onReset();
		if(subLayerManager!=null){
			subLayerManager.updateLayers();
		}
	}

	
	@Override
	protected final void drawFrame() {
		super.drawFrame();
		applyEffects(textureId);
		// subLayerManager is used without a check, so initEffect must have run first.
		subLayerManager.drawLayers(textureId, getDrawValue());
	}

	
	@Override
	final protected void onDraw() {
		
		// With a display time set, visibility at the current time decides. Otherwise canDraw
		// decides, and it is always true here.
		if(hasDisplayTime()){
			if(isVisibleAt()){
				transform.drawTexture(effectRenderer,projectionMatrix,getDrawValue());
			}
		  }else{
			 if(canDraw()){
			    transform.drawTexture(effectRenderer,projectionMatrix,getDrawValue());
		    }
		 }
		subLayerManager.renderLayers();
	}

	
	@Override
	protected final void release() {
		super.release();
		if(subLayerManager!=null){
			subLayerManager.recycleLayers();
			subLayerManager=null;
		}
	}

	
	@Override
	protected final boolean onUpdate() {
		synchronized (frameLock) {
			frameReady = false;
			try {
				// frameReady is cleared first, so this returns true only if initEffect signals
				// during the 500 ms wait.
				frameLock.wait(500);
			} catch (Exception e) {
			}
		}
		return frameReady;
	}

	
	@Override
	protected final void prepareTransform() {
		super.prepareTransform();
		if(subLayerManager!=null){
			subLayerManager.pauseLayers();
		}
		
	}

	
	@Override
	protected final void finishTransform() {
		super.finishTransform();
		if(subLayerManager!=null){
			subLayerManager.resumeLayers();
		}
	}

	@Override
	protected final void onStop() {
	}

	
	/**
	 * 移除SubLayer
	 * 
	 * @param layer
	 */
	public  void removeSubLayer(SubLayer layer) {
		if(layer !=null && subLayerManager !=null ){
			// The layer is queued with the manager as pending rather than removed at once.
			subLayerManager.addPendingLayer(layer);
		}
	}
	
	/**
	 * remove all sub layer from pip layer。
	 */
	public  void removeAllSubLayer() {
		if(subLayerManager!=null){
			subLayerManager.markDirty();
		}
	}

	
}
