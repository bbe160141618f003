/*
 * A layer that draws a texture index supplied by its owner, through a SpriteTransform over a
 * shared quad centered on the canvas. initRender must run before updateSize, which uses transform.
 * updateSize sets the size and projection and wakes onUpdate, which waits up to one second for
 * that signal. setTextureIndex marks the texture ready, so drawFrame applies effects and records
 * that a frame was drawn. With layoutByUser set, onDraw clears these flags and skips the sprite
 * draw that follows a drawn frame.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import java.util.concurrent.atomic.AtomicBoolean;

public class SubLayer extends Layer{

	private int textureIndex;

	private final Object frameLock = new Object();
	private boolean enabled=false;
	
	private float[] projectionMatrix = new float[16];
	private float[] transformMatrix=GlHelper.IDENTITY_MATRIX;
	private volatile boolean frameReady=false;
	
	/**
	 * The stored factors let updateSize reapply the scale to a new size. For example, a scale of
	 * 0.5 with size 400x300 gives a 200x150 sprite.
	 */
	private float scaleX=1,scaleY=1;
	
	private AtomicBoolean textureReady=new AtomicBoolean(false);
   
    private boolean drawable=true; //是否可绘制;
    
    private AtomicBoolean drawn=new AtomicBoolean(false);
    
    private AtomicBoolean layoutByUser=new AtomicBoolean(false);
	
	protected SubLayer(int gWidth,int gHeight){
		super(gWidth,gHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
		enabled=false;
	}
	protected SubLayer(int gWidth,int gHeight,boolean enable){
		super(gWidth,gHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
		enabled=enable;
	}
	
	/**
	 * 用于初始化渲染;
	 */
	protected final int initRender(QuadVertices sharedRect){
	     int ret=super.initEffect();
	     
		 transform=new SpriteTransform(sharedRect);
		 transform.setTranslation(canvasWidth / 2.0f, canvasHeight / 2.0f);
		 return ret;
	}
	
	protected final boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * 传一个图片的索引给我.
	 * @param tex
	 */
	protected final void  setTextureIndex(int tex){
		textureIndex=tex;
		textureReady.set(true);
	}
	
	/**
	 * 设置层的宽高, 并更新投影矩阵
	 * @param scaledWidth
	 * @param scaledHeight
	 */
	protected final void updateSize(int scaledWidth, int scaledHeight){
		layerWidth  = scaledWidth;
		layerHeight = scaledHeight;
		
		transform.setScale(layerWidth*scaleX, layerHeight*scaleY);	
		// Maps canvas pixels, with the origin at the bottom left, to clip space.
		Matrix.orthoM(projectionMatrix, 0, 0, canvasWidth, 0, canvasHeight, -1.0f, 1.0f);
		
		super.applyPendingState();
		
		// frameReady stays true, so a thread woken in onUpdate returns true.
		synchronized (frameLock) {
			frameReady = true;	
			frameLock.notify();
		}
		
	}

	@Override
	protected final void onReset() {
	  super.onReset();
	}

	
	@Override
	protected final void drawFrame() {
		if(drawable==false){
			return;
		}
		if(textureReady.get()){
			applyEffects(textureIndex);
			super.drawFrame();
			drawn.set(true);
		}
	}

	@Override
	protected final void onDraw() {
		if(drawable==false){
			return;
		}
		
		// A drawn frame is shown through drawFrame once, and this call then skips the sprite draw.
		// textureReady is cleared, so the next frame needs another setTextureIndex.
		if(layoutByUser.get()){
			if(textureReady.get()){
				textureReady.set(false);
			}
			if(drawn.get()){
				drawn.set(false);
				return;
			}
		}
		
		if(transform!=null && isVisibleAt()){
			
			transform.drawSpriteAlt(
					effectRenderer, 
					getDrawValue(),
					projectionMatrix, 
					transformMatrix);
		}
	}

	@Override
	protected final void release() {
		super.release();
	}

	@Override
	protected final boolean onUpdate() {
		synchronized (frameLock) {
			frameReady = false;
			try {
				// If no updateSize arrives within 1000 ms, frameReady is still false and the
				// update reports no frame.
				frameLock.wait(1000);
			} catch (InterruptedException e) {
			}
		}
		return frameReady;
	}

	@Override
	protected final boolean canDraw() {
		return false;
	}

	@Override
	protected final void prepareTransform() {
		if (transform != null) {
			transform.prepare();
		}
	}

	@Override
	protected final void finishTransform() {
		if (transform != null) {
			transform.finish();
		}
	}
	

	protected final SpriteTransform getRender(){
		return transform;
	}
	
	/**
	 * Nothing in this class sets drawable back to true.
	 */
	protected final void disableDraw(){
		drawable=false;
	}
	
	
	public void setLayoutByUser(boolean layout){
		layoutByUser.set(layout);
	}

	
	/**
	 * 设置缩放
	 */
	@Override
    public void setScale(float xy){
		scaleX=xy;
		scaleY=xy;
		if(transform!=null){
			// Before initRender, transform is null, so only the factors are stored and updateSize
			// applies them later.
			transform.setScale(layerWidth*xy, layerHeight*xy);
		}
	}
	
	@Override
    public void setScale(float x,float y){
		scaleX=x;
		scaleY=y;
		if(transform!=null){
			transform.setScale(layerWidth*x, layerHeight*y);
		}
	}
}
