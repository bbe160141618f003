/*
 * Draws a single bitmap, a bitmap taken from an LSOBitmapAsset, or a timed list of bitmaps as a GL
 * texture, with sublayers from a LayerManager3 drawn over it. initEffect uploads the texture,
 * builds an orthographic projection over the canvas, centres the transform and fits the bitmap to
 * the canvas; drawFrame calls it on first use if it has not run yet. Each drawFrame then applies a
 * bitmap switch that was recorded under switchLock, advances the list by time, runs the layer's
 * effects and draws the sublayers, and onDraw draws the transformed texture. onUpdate waits up to
 * 500 ms for the notify at the end of initEffect.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

/**
 * 图片图层, 可在本层上添加各种sublayer.<br>
 * 
 * 可以切换图片, 也可以按列表顺序依次显示图片.<br>
 * 
 */

public class BitmapLayer extends Layer {
   
	
	private final QuadVertices quadBuffer=new QuadVertices(GlConstants.DEFAULT);
    
    /**
     * -1 means no texture is loaded; drawFrame then loads one from the bitmap or the asset, and
     * release() resets it to -1.
     */
    private int textureId=-1;
    private final Object lock=new Object();
    private boolean needsReload;
    
	private boolean initialized;
	/**
	 * Set by switchBitmap on the caller's thread and consumed by drawFrame, so the texture upload
	 * happens on the drawing thread.
	 */
	private boolean bitmapDirty;
	private LayerManager3 subLayerManager;
	
	private float mMvpMatrix_new[]=new float[16];
	private Bitmap bitmap=null;
	
	private LSOBitmapAsset asset;
	private int bitmapWidth;
	private int bitmapHeight;
	private volatile boolean frameReady=false;
	/**
	 * 是否重用原来控件的texture使用.
	 */
	private boolean reuseTexture=true;
	
	//静态变量,是否支持只切换图片时,自动填充,居中.
	public static boolean switchBitmapScaleEnable=false;
	/**
	 * Guards bitmap, bitmapDirty and reuseTexture between switchBitmap and drawFrame.
	 */
	private Object switchLock=new Object();
	
	/**
	 * The scale factors multiply the fitted size in fitToView, so a scale set earlier survives a
	 * later refit.
	 */
	private float scaleX=1.0f;
	private float scaleY=1.0f;
	
	private ArrayList bitmapList=null;
	private long frameIntervalNs=40*1000*1000;
	private boolean looping=true;
	private int listIndex=0;
	/**
	 * Starts at -1 and grows by one interval per nextBitmap step; drawFrame advances the list once
	 * currentTimeUs passes it. With an interval of 40000000 it is 39999999 after the first step.
	 */
	private long nextFrameTime=-1;
	/*********************************************************************/

	/**
	 * 主层的构造函数, 其他层是绘制在本层上面的.
	 * 
	 * @param bmp
	 *            需要加载的图片
	 * @param viewWidth
	 *            本View的宽度
	 * @param viewHeight
	 *            View的高度
	 * @param filter
	 *            View的滤镜
	 * @param updateMode
	 *            View更新速度的类型
	 */
	public BitmapLayer(Bitmap bmp, int viewWidth, int viewHeight, LanSongFilter filter,DrawPadUpdateMode updateMode) {
		super(viewWidth,viewHeight,filter,updateMode) ;
		
		bitmap =bmp;
		
		// Padded to even sides before its size becomes the layer size.
		bitmap=EncodeUtil.padBitmapToEven(bitmap);// 裁剪到偶数的宽高
		bitmapWidth=bitmap.getWidth();
        bitmapHeight=bitmap.getHeight();
		
        layerWidth=bitmapWidth;
        layerHeight=bitmapHeight;
        
        needsReload = false;
        
		transform=new SpriteTransform(quadBuffer);
	}
	/**
	 * 不指定画布大小的构造方法.<br>
	 * @param bmp
	 */
	public BitmapLayer(Bitmap bmp) {
		// Only the implicit no-argument Layer constructor runs here, so initEffect does the fit
		// and projection only if canvasWidth and canvasHeight end up positive.
		bitmap =bmp;
		bitmapWidth=bitmap.getWidth();
        bitmapHeight=bitmap.getHeight();
        asset=null;
		
        needsReload = false;
        
		transform=new SpriteTransform(quadBuffer);
		
		layerWidth=bitmapWidth;
        layerHeight=bitmapHeight;
	}
	/**
	 * 构造方法,用一个图片做原始的SRC输入
	 * 
	 * @param lsoAsset
	 *            图片的Asset
	 * @param viewWidth
	 *            本View的宽度
	 * @param viewHeight
	 *            View的高度
	 * @param filter
	 *            View的滤镜
	 * @param updateMode
	 *            View更新速度的类型
	 */
	public BitmapLayer(LSOBitmapAsset lsoAsset, int viewWidth, int viewHeight, LanSongFilter filter,DrawPadUpdateMode updateMode) {
		super(viewWidth,viewHeight,filter,updateMode) ;
		
		asset = lsoAsset;
		bitmapWidth=asset.getWidth();
		bitmapHeight=asset.getHeight();
		            
        layerWidth=bitmapWidth;
        layerHeight=bitmapHeight;
        
        needsReload = false;
        
		transform=new SpriteTransform(quadBuffer);
	}
	/**
	 * 主图片的构造函数, 按照图片的给定顺序依次显示的模式.<br>
	 * 
	 * 主要用来播放列表图片,可以给定帧的时间来播放.<br>
	 * 
	 * @param list
	 *            图片的列表.
	 * @param intervalNs
	 *            每个图片切换的时长,nanosecond,纳秒级别. 例如30fps,则1000毫秒/30帧=33ms=33000微妙=33000000纳秒.
	 * @param loop
	 *            图片列表播放完毕后,是否循环播放.
	 */
	public BitmapLayer(ArrayList list,long intervalNs,boolean loop) {
		asset=null;
		
		bitmapList=list;
		frameIntervalNs=intervalNs;
		looping=loop;
		
		// nextBitmap takes index 0 and moves both the index and nextFrameTime forward; a null or
		// empty list leaves bitmap null, and no texture is loaded from it.
		if (bitmapList != null && bitmapList.size()>0) {
			listIndex=0;
			bitmap=nextBitmap();
			if(bitmap!=null){
				bitmapWidth=bitmap.getWidth();
			    bitmapHeight=bitmap.getHeight();
		}else{
			LSOLog.e(" bitmap layer error  get bitmap  is null");
		}
		}
    	
		needsReload = false;
		
		transform=new SpriteTransform(quadBuffer);
	}
	
	/**
	 * 主图片的构造函数, 按照图片的给定顺序依次显示的模式.<br>
	 * 
	 * 主要用来播放列表图片,可以给定帧的时间来播放.<br>
	 * 
	 * @param list
	 *            图片的列表.
	 * @param intervalNs
	 *            每个图片切换的时长,nanosecond,纳秒级别. 例如30fps,则1000毫秒/30帧=33ms=33000微妙=33000000纳秒.
	 * @param loop
	 *            图片列表播放完毕后,是否循环播放.
	 * @param viewWidth
	 *            View的宽度.
	 * @param viewHeight
	 *            View的高度.
	 * @param updateMode
	 *            View更新的模式.
	 */
	public BitmapLayer(ArrayList list,long intervalNs,boolean loop,int viewWidth, int viewHeight,DrawPadUpdateMode updateMode) {
		super(viewWidth,viewHeight,null,updateMode) ;
		
		asset=null;
	
		bitmapList=list;
		frameIntervalNs=intervalNs;
		looping=loop;
		
		if (bitmapList != null && bitmapList.size()>0) {
			bitmap=(Bitmap) bitmapList.get(0);
			bitmapWidth=bitmap.getWidth();
		    bitmapHeight=bitmap.getHeight();  
		    
		    // Same index and time step as nextBitmap, except that the index wraps to 0 whatever
		    // looping is, e.g. a one-element list is back at 0.
		    listIndex++;
			if ( listIndex >= bitmapList.size()) {
				 listIndex = 0;
			}		
		    nextFrameTime+=intervalNs;
		}
    	
		needsReload = false;
		
		transform=new SpriteTransform(quadBuffer);
		
		layerWidth=bitmapWidth;
        layerHeight=bitmapHeight;
	}
	
	/************************************ private methods *********************************************/
    /**
	 * 图片大于画布时按比例缩小, 并更新显示尺寸.
	 */
	private void fitToView() {
		// Only shrinks: when the bitmap's area exceeds the canvas area, the longer side is set to
		// the matching canvas side and the other side follows proportionally. Example: 1920x1080
		// on a 1280x720 canvas gives fith = 1080*1280/1920 = 720 and fitw = 1280. A bitmap with a
		// smaller area keeps its size even when one side is larger than the canvas.
		float fitw=bitmapWidth;
		float fith=bitmapHeight;
		
		int filterWidth=canvasWidth;
		int filterHeight=canvasHeight;
		
		if (bitmapWidth * bitmapHeight > filterWidth * filterHeight) {
			if (bitmapWidth > bitmapHeight) {
				fith = fith * filterWidth / fitw;
				fitw = filterWidth;
			} else {
				fitw = fitw * filterHeight / fith;
				fith = filterHeight;
			}
		}
		this.scaledWidth=(int) fitw;
		this.scaledHeight=(int) fith;
		if(transform!=null){
			transform.setScale(fitw*scaleX, fith*scaleY);
		}
        applyPendingState();
	}
	
	private Bitmap nextBitmap() {
		// After the last element a looping list wraps to 0; a non-looping list then returns null
		// on every call and nextFrameTime stops moving.
		if (listIndex < bitmapList.size()) {
			Bitmap nextBmp= (Bitmap) bitmapList.get(listIndex);
			listIndex++;
			nextFrameTime+=frameIntervalNs;
			
			if ( listIndex >= bitmapList.size()) {
				if (looping) {
					listIndex = 0;
				}
			}
			return nextBmp;
		} else {
			return null;
		}
	}
	/**********************************************************************************************************/
	
	/**
	 * 增加一个sublayer图层, 此时默认为图像 类型的sublayer.
	 * 
	 * @return sublayer 图层对象
	 */
	public SubLayer addSubLayer() {
		if (subLayerManager != null) {
			return subLayerManager.createPlainLayer();
		} else {
			return null;
		}
	}

	/**
	 * 增加一个sublayer图层,此时默认为图像类型的sublayer.
	 * 
	 * @param withEffect
	 *            是否将主图层的滤镜也在添加到该sublayer层上.
	 * @return
	 */
	public SubLayer addSubLayerUseMainFilter(boolean withEffect) {
		if (subLayerManager != null) {
			return subLayerManager.createLayer(withEffect);
		} else {
			return null;
		}
	}

	@Override
	protected final int initEffect() {
		super.initEffect();
		if(bitmap!=null){
			// The upload happens here because this runs with the GL context current.
			textureId=GlHelper.loadBitmapTexture(bitmap, -1, false);
		}
		if (this.canvasWidth > 0 && this.canvasHeight > 0) {
			// Maps canvas pixels with the origin at the bottom left, so translating to half the
			// canvas size centres the bitmap.
			Matrix.orthoM(mMvpMatrix_new, 0, 0, this.canvasWidth, 0, this.canvasHeight, -1, 1);
			transform.setTranslationIfUnset(this.canvasWidth/2.0f, this.canvasHeight/2.0f);
			fitToView();
		}
		// The manager covers the whole canvas, but its view size is the fitted size computed just
		// above.
		subLayerManager = new LayerManager3(this.canvasWidth, this.canvasHeight,3);
		subLayerManager.setViewSize((int) scaledWidth, (int) scaledHeight);
		applyPendingState();
		
		// The effect chain takes the bitmap's own size, not the fitted display size.
		effectRenderer.setInputSize(bitmapWidth, bitmapHeight);
		
		initialized=true;
		
		// Wakes onUpdate, which is waiting on the same lock.
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}
		return 0;
	}

	@Override
	protected final void drawFrame() {
		//如果没有被初始过,则先初始化
		if(!initialized){
			initEffect();
		}
		
		//处理外部强行切换图片的时候.
		synchronized (switchLock) {
			// Applies a pending switch: the old texture is deleted and the new one uploaded with
			// the caller's reuse choice. The transform is refitted only when
			// switchBitmapScaleEnable is set; otherwise it keeps the previous display size.
			if(bitmapDirty && (bitmap != null)){
				bitmapWidth=bitmap.getWidth();
			    bitmapHeight=bitmap.getHeight();
			    GlApi.deleteTextures(1, new int[] {textureId});
			    textureId=GlHelper.loadBitmapTexture(bitmap, -1, reuseTexture);
			    if(switchBitmapScaleEnable){
			    	fitToView();
			    }
			    bitmapDirty=false;
			}else if(textureId==-1){
				// The asset path fetches the bitmap, uploads it and then has the asset recycle it,
				// so bitmap must not be drawn from after this point.
				if (asset != null) {
					bitmap = asset.getBitmap();
					needsReload = false;
				}

				if(bitmap!=null){
					textureId = GlHelper.loadBitmapTexture(bitmap, -1, false);
					if (asset != null) {
						asset.recycleBitmap();
					}
				}
			}
		}
		
		// When time passes nextFrameTime the list advances once, and a second time if it is more
		// than one interval behind. Example: nextFrameTime 100, interval 40, time 200: the first
		// step makes it 140, and because 200 > 180 a second step makes it 180. At most two steps
		// happen per frame.
		if(bitmapList!=null && currentTimeUs>nextFrameTime){
			bitmap=nextBitmap();
			
			if(currentTimeUs>nextFrameTime+frameIntervalNs){
				bitmap=nextBitmap();
			}
			
			// A null result, such as the end of a non-looping list, keeps the current texture.
			if(bitmap!=null){
				bitmapWidth=bitmap.getWidth();
			    bitmapHeight=bitmap.getHeight();
			    GlApi.deleteTextures(1, new int[] {textureId});
				textureId = GlHelper.loadBitmapTexture(bitmap, -1, false);
				fitToView();
			}
		}
		
       super.drawFrame();
       
		// Effects are applied first, and the sublayers are then drawn with the same texture id.
		applyEffects(textureId);
		if (subLayerManager != null) {
			subLayerManager.drawLayers(textureId, getDrawValue());
		}
	}

	@Override
	protected final void onDraw() {
        // When the layer has a display time, visibility decides drawing; otherwise canDraw()
        // decides. Sublayers render whenever the layer is visible, even if the main texture is
        // skipped.
        if(isVisibleAt()){
		  if(hasDisplayTime()){
			  if(isVisibleAt()){
				  transform.drawTexture(effectRenderer, mMvpMatrix_new, getDrawValue());
			  }
		  }else{
			  if(canDraw()){
				  transform.drawTexture(effectRenderer, mMvpMatrix_new, getDrawValue());
			  }
		  } 
		  subLayerManager.renderLayers();
        }
	}

	@Override
	protected final void release() {
		super.release();
		
		if (subLayerManager != null) {
			subLayerManager.recycleLayers();
			subLayerManager = null;
		}
		// Only a loaded texture is deleted, and the id is reset so a later drawFrame would load it
		// again.
		if (textureId != -1) {
			GlApi.deleteTextures(1, new int[] {textureId});
			textureId = -1;
		}
		
	}

	@Override
	protected final boolean onUpdate() {
		// Clears the flag and waits at most 500 ms; the result is true only if initEffect notified
		// during that window.
		final Object lock1=lock ;
		synchronized (lock1) {
			frameReady = false;
			try {
				lock1.wait(500);
			} catch (Exception e) {

			}
		}
		return frameReady;
	}

	@Override
	protected final boolean canUpdate() {
		return true;
	}

	@Override
	protected final void prepareTransform() {
		super.prepareTransform();
		if (subLayerManager != null) {
			subLayerManager.pauseLayers();
		}
	}

	@Override
	protected final void finishTransform() {
		super.finishTransform();
		if (subLayerManager != null) {
			subLayerManager.resumeLayers();
		}
	}

	@Override
	protected final void onReset() {
		super.onReset();
		if (subLayerManager != null) {
			subLayerManager.updateLayers();
		}
	}
	
	/**
	 * 移除所有子图层.
	 */
	public void removeAllSubLayer() {
		if (subLayerManager != null) {
			subLayerManager.markDirty();
		}
	}
    /**
     * 移除子图层.
     * @param subLayer
     */
	public void removeSubLayer(SubLayer subLayer) {
		if (subLayer != null && subLayerManager != null) {
			subLayerManager.addPendingLayer(subLayer);
		}
	}
	
	/**
	 * 图片默认会居中显示,如果原图片需要缩放,则调用本方法.
	 * @param s
	 */
	@Override
	public void setScale(float s){	
        // Stores the factors for later refits and rescales now from the current fitted size, e.g.
        // fitted 1280x720 with s = 0.5 gives 640x360.
        this.scaleX=s;
        this.scaleY=s;
		if(transform!=null){
			transform.setScale(scaledWidth*s, scaledHeight*s);
		}
	}
	@Override
	public void setScale(float sx,float sy){	
		this.scaleX=sx;
        this.scaleY=sy;
		if(transform!=null){
		   transform.setScale(scaledWidth*sx, scaledHeight*sy);
		}
	}
	
	/**
	 * 更换本控件中的图片, onDrawFrame()时有效
	 * 
	 * @param bm
	 */
	public void switchBitmap(Bitmap bm) {
		switchBitmap(bm, reuseTexture);
	}
	
	/**
	 * 更换图片, 同时可以指定是否重用原来控件的texture来绘制.
	 * 
	 * @param bm
	 * @param reuse
	 */
	public void switchBitmap(Bitmap bm,boolean reuse) {
		// Only records the switch; the upload happens in the next drawFrame, on the drawing
		// thread.
		synchronized (switchLock) {
			bitmap = bm;
			bitmapDirty = true;
			reuseTexture=reuse;
		}
	}
	/**
	 * 更换本控件中的图片, 同时可以指定是否重用原来控件的texture来绘制.<br>
	 * @param bm
	 * @param reuse
	 */
	public void switchBitmapWithRecycle(Bitmap bm,boolean reuse) {
		synchronized (switchLock) {
			bitmap = bm;
			bitmapDirty = true;
			reuseTexture=reuse;
		}
	}
}
