/*
 * Plays a sequence of images as a GL texture. The images come from Bitmaps in memory, from paths
 * decoded with EncodeUtil.videoFrameBitmap, from paths paired with mask images, or from a map of
 * time keys to paths. Each constructor loads the first image to learn the layer size; initEffect
 * uploads it, fits it to the canvas and creates the sublayer manager. drawFrame measures time from
 * its first call, calls nextBitmap once the elapsed time nears or passes nextFrameTime, and
 * re-uploads into the same texture. When a mask is loaded it blends the mask in through
 * MaskBlendFramebuffer, and the blended result becomes the texture that is drawn.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按照列表进行bitmap处理的Layer,可以传bitmap的列表给本Layer,也可以传图片路径的列表给本Layer
 * 
 * 列表中的图片会根据帧率不停的轮询播放.
 * 
 * 如果是图片路径的列表, 则会进行解码操作.
 * 
 */
public class BitmapListLayer extends Layer {

	
	private final QuadVertices quadBuffer=new QuadVertices(GlConstants.DEFAULT);
	
	private int textureId=-1;
	private final Object lock=new Object();

	private boolean initialized;
	
	private LayerManager3 subLayerManager;
	
	private float mMvpMatrix_new[]=new float[16];
	
	private int width;
	private int height;
	private volatile boolean frameReady=false;
	
	/**
	 * Each constructor sets exactly one of bitmapList, pathList and timedPaths, and nextBitmap
	 * checks them in that order.
	 */
	private List bitmapList=null;
	private List pathList=null;
	private Map timedPaths=null;
	/**
	 * maskPaths holds either one mask per path, or a list of another length that nextBitmap
	 * samples in proportion to the path index.
	 */
	private List maskPaths=null;
	private Bitmap maskBitmap=null;
	private long frameIntervalNs=40*1000*1000;
	private boolean looping=true;
	private int listIndex=0;
	private long nextFrameTime=-1;
	private Bitmap currentBitmap;
	/**
	 * currentTimeUs at the first drawFrame; every elapsed time is measured from it.
	 */
	private long startTime=-1;  
	/**
	 * Lets the first mask, decoded in the constructor, be blended at most once while drawFrame
	 * waits for the first switch.
	 */
	private boolean maskPending = true;
	private MaskBlendFramebuffer maskBlender;
	/*********************************************************************/

	/**
	 * 主图片的构造函数, 按照图片的给定顺序依次显示的模式.<br>
	 * 
	 * 主要用来播放列表图片,可以给定帧的时间来播放.
	 * 
	 * @param bmpList
	 *            图片的列表.
	 * @param intervalNs
	 *            每个图片切换的时长,nanosecond,纳秒级别. 例如30fps,则1000毫秒/30帧=33ms=33000微妙=33000000纳秒.
	 * @param loop
	 *            图片列表播放完毕后,是否循环播放,如果需要退出,请调用setLooping(false);来手动停止.
	 * @param viewWidth
	 *            View的宽度.
	 * @param viewHeight
	 *            View的高度.
	 */
	public BitmapListLayer(List bmpList,long intervalNs,boolean loop,int viewWidth, int viewHeight) {
		super(viewWidth,viewHeight,null,DrawPadUpdateMode.AUTO_FLUSH) ;
		
		bitmapList=bmpList;
		pathList=null;
		timedPaths=null;
		maskPaths=null;
		
		frameIntervalNs=intervalNs;
		looping=loop;
		
		// First bitmap, index step and wrap as in BitmapLayer's list constructor; nextFrameTime
		// becomes intervalNs - 1.
		if (bitmapList != null && bitmapList.size()>0) {
			currentBitmap=(Bitmap) bitmapList.get(0);
			width=currentBitmap.getWidth();
		    height=currentBitmap.getHeight(); 
		    
		    listIndex++;
			if ( listIndex >= bitmapList.size()) {
				 listIndex = 0;
			}		
		    nextFrameTime+=intervalNs;
		}
    	
		transform=new SpriteTransform(quadBuffer);
		layerWidth=width;
        layerHeight=height;
	}
	
	/**
	 * 主图片的构造函数, 按照图片路径的给定顺序依次显示的模式.<br>
	 * 
	 * 主要用来播放列表图片,可以给定帧的时间来播放.<br>
	 * 
	 * @param pathlist
	 *            图片路径的列表.
	 * @param intervalNs
	 *            每个图片切换的时长,nanosecond,纳秒级别. 例如30fps,则1000毫秒/30帧=33ms=33000微妙=33000000纳秒.
	 * @param loop
	 *            图片列表播放完毕后,是否循环播放,如果需要退出,请调用setLooping(false) 来手动停止.
	 * @param filter
	 *            未使用
	 * @param viewWidth
	 *            本View的宽度
	 * @param viewHeight
	 *            View的高度
	 */
	public BitmapListLayer(List pathlist,long intervalNs,boolean loop,LanSongFilter filter,int viewWidth, int viewHeight) {
		super(viewWidth,viewHeight,null,DrawPadUpdateMode.AUTO_FLUSH) ;
		
		bitmapList=null;
		pathList=pathlist;
		timedPaths=null;
		
		maskPaths=null;
		
		frameIntervalNs=intervalNs;
		looping=loop;
		
		if (pathList != null && pathList.size()>0) {
			// The first path is decoded now only to learn the size; if decoding fails, width and
			// height stay 0 and the index is not advanced.
			Bitmap bitmap=EncodeUtil.videoFrameBitmap((String) pathList.get(0));
			if(bitmap!=null){
				currentBitmap=bitmap;
				width=currentBitmap.getWidth();
			    height=currentBitmap.getHeight(); 
			    
			    listIndex++;
				if ( listIndex >= pathList.size()) {
					 listIndex = 0;
				}		
			    nextFrameTime+=intervalNs;
			}
		}
    	
		transform=new SpriteTransform(quadBuffer);
		
		layerWidth=width;
        layerHeight=height;
	}
	/**
	 * 带遮罩的构造函数,
	 * 
	 * @param pathlist
	 * @param masks
	 * @param intervalNs
	 * @param loop
	 * @param viewWidth
	 * @param viewHeight
	 */
	public BitmapListLayer(List pathlist, List masks, long intervalNs,  boolean loop, int viewWidth, int viewHeight) {
		super(viewWidth,viewHeight,null,DrawPadUpdateMode.AUTO_FLUSH) ;
		
		bitmapList=null;
		pathList=pathlist;
		timedPaths=null;
		
		maskPaths=masks;
		
		frameIntervalNs=intervalNs;
		looping=loop;
		
		if (pathList != null && pathList.size()>0) {
			Bitmap bitmap=EncodeUtil.videoFrameBitmap((String) pathList.get(0));
			if(bitmap!=null){
				currentBitmap=bitmap;
				width=currentBitmap.getWidth();
			    height=currentBitmap.getHeight(); 
			    
			    listIndex++;
				if ( listIndex >= pathList.size()) {
					 listIndex = 0;
				}		
			    nextFrameTime+=intervalNs;
			}
		}
		// 如果带有mask.则需要立即解析第一个帧.
		if(maskPaths!=null && maskPaths.size() > 0){
			// The first mask is decoded here, and drawFrame blends it onto the first image before
			// any switch happens.
			Bitmap maskbmp=EncodeUtil.videoFrameBitmap((String) maskPaths.get(0));
			// maskBlender is created whenever masks are given.
			maskBlender = new MaskBlendFramebuffer();
			if(maskbmp !=null){
				maskBitmap=maskbmp;
			}
		}
		transform=new SpriteTransform(quadBuffer);
		layerWidth=width;
		layerHeight=height;
	}
	/**
	 * 图片的构造函数, 按照图片的给定时间顺序依次显示的模式.
	 * 
	 * @param plist
	 *            时刻到图片路径的对应表.
	 * @param viewWidth
	 *            本View的宽度
	 * @param viewHeight
	 *            View的高度
	 */
	@SuppressWarnings("unchecked")
	public BitmapListLayer(Map plist,int viewWidth, int viewHeight) {
		super(viewWidth,viewHeight,null,DrawPadUpdateMode.AUTO_FLUSH) ;
		
		bitmapList=null;
		pathList=null;
		
		maskPaths=null;
		
		// nextBitmap walks keys in the order this comparator gives and stops at the first key not
		// below the elapsed time.
		timedPaths=new TreeMap(new TimeKeyComparator(this));
		Iterator it = plist.keySet().iterator();	//时钟集合
		long timeKey=0 ;//时刻
		while(it.hasNext()){
			// Keys must be Long; any other key type throws ClassCastException here.
			timeKey= (Long) it.next();
			timedPaths.put(timeKey, (String)plist.get(timeKey));
		}
		// In this mode listIndex is unused, and nextFrameTime only reaches 39999 (40000 - 1)
		// below.
		frameIntervalNs=10 * 1000 * 4;
		looping=false;
		
		if (timedPaths != null && timedPaths.size()>0) {
			Iterator timeit = timedPaths.keySet().iterator();	//时钟集合
			if(timeit.hasNext()){
				timeKey= (Long) timeit.next();
				Bitmap bitmap=EncodeUtil.videoFrameBitmap((String) timedPaths.get(timeKey));
				if(bitmap!=null){
					currentBitmap=bitmap;
					width=currentBitmap.getWidth();
				    height=currentBitmap.getHeight(); 
				    
				    nextFrameTime+=frameIntervalNs;
				}
			}
		}
    	
		transform=new SpriteTransform(quadBuffer);
		
		layerWidth=width;
        layerHeight=height;
	}
	
	/************************************ private methods *********************************************/
	
	
	private Bitmap nextBitmap() {
		if(bitmapList !=null){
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
			}
		}else if(pathList !=null){
			if (listIndex < pathList.size()) {
				  Bitmap nextBmp= EncodeUtil.videoFrameBitmap((String) pathList.get(listIndex));
				  
				  if(maskPaths!=null){
					  if(maskPaths.size()==pathList.size()){
						  Object path=maskPaths.get(listIndex);
						  maskBitmap=EncodeUtil.videoFrameBitmap((String) path);
					  }else{
						  // Maps the path position onto the mask list. Example: 10 paths and 5
						  // masks at listIndex 4 give 0.4, so maskIndex is 2.
						  float percentage=(float)listIndex/(float)pathList.size();
						  if(percentage >1.0f){
							  percentage=1.0f;
						  }
						  int maskIndex=(int) (percentage*maskPaths.size());
						  if( maskIndex < maskPaths.size() ){
							  Object path=maskPaths.get(maskIndex);
							  maskBitmap=EncodeUtil.videoFrameBitmap((String) path);
						  }
					  }
				  }
				  
				listIndex++;
				nextFrameTime+=frameIntervalNs;
				
				if ( listIndex >= pathList.size()) {
					if (looping) {
						listIndex = 0;
					}
				}
				return nextBmp;
			}
		}else if(timedPaths!=null){
			// Returns the image for the last key below the elapsed time, or the first key's image
			// when elapsed does not exceed the first key. Example with keys 0, 1000000 and 2000000
			// and elapsed 1500000: it decodes the path at 1000000. It returns null once elapsed is
			// past every key. nextFrameTime is not advanced in this branch, so once elapsed passes
			// it, drawFrame takes the switching branch on every call and decodes again.
			long elapsed=currentTimeUs-startTime;
			
			long lastTime=-1;
			Iterator it = timedPaths.keySet().iterator();	//时钟集合
			while(it.hasNext()){
				long timenow=(Long)it.next();
				if(timenow >=elapsed){ //大于当前的时间,则返回上一帧的.如果第一次,则返回第一个图片.
					Bitmap nextBmp=null;
					if(lastTime==-1){
					     nextBmp= EncodeUtil.videoFrameBitmap((String) timedPaths.get(timenow));
					}else{
						 nextBmp= EncodeUtil.videoFrameBitmap((String) timedPaths.get(lastTime));
					}
					return nextBmp;
				}else{
					lastTime=timenow;
				} 
			}
		}
		
		return null;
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
	 * @param usewithmainLayerFilter
	 *            是否将主图层的滤镜也在添加到该sublayer上.
	 * @return
	 */
	public SubLayer addSubLayerUseMainFilter(boolean usewithmainLayerFilter) {
		if (subLayerManager != null) {
			return subLayerManager.createLayer(usewithmainLayerFilter);
		} else {
			return null;
		}
	}

	@Override
	protected final int initEffect() {
		super.initEffect();
		if(currentBitmap!=null){
			textureId=GlHelper.loadBitmapTexture(currentBitmap, -1, false);
		}
		
		Matrix.orthoM(mMvpMatrix_new, 0, 0, this.canvasWidth, 0, this.canvasHeight, -1, 1);
		transform.setTranslationIfUnset(this.canvasWidth/2.0f, this.canvasHeight/2.0f);
		
		float fitw=width;
		float fith=height;
		
		// Same shrink-only fit as BitmapLayer, without scale factors. Example: 1080x1920 on a
		// 720x1280 canvas gives fitw = 1080*1280/1920 = 720 and fith = 1280.
		if (width * height > this.canvasWidth * this.canvasHeight) {
			if (width > height) {
				fith = fith * this.canvasWidth / fitw;
				fitw = this.canvasWidth;
			} else {
				fitw = fitw * this.canvasHeight / fith;
				fith = this.canvasHeight;
			}
		}
		this.scaledWidth=(int) fitw;
		this.scaledHeight=(int) fith;
		if(transform!=null){
			transform.setScale(fitw, fith);
		}
        applyPendingState();
		
		subLayerManager = new LayerManager3(this.canvasWidth, this.canvasHeight,3);
		subLayerManager.setViewSize((int) scaledWidth, (int) scaledHeight);
		applyPendingState();
		// The effect chain takes the image size, not the fitted size.
		effectRenderer.setInputSize(width, height);
		
		initialized=true;

		// Wakes onUpdate, which is waiting on the same lock.
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void drawFrame() {
		//如果没有被初始过,则先初始化
		if(!initialized){
			initEffect();
		}
		
		// The first drawFrame fixes the time origin, so playback starts at the first drawn frame
		// and not at construction.
		if(startTime==-1){
			startTime=currentTimeUs;
		}
		long elapsed=currentTimeUs-startTime;
		// 离下一帧还远时只处理一次遮罩, 否则切换到下一帧
		if(EncodeUtil.absLong(elapsed-nextFrameTime) >= 10*1000 && elapsed <= nextFrameTime){
			if(maskPending && maskBitmap!=null){
				textureId=maskBlender.render(textureId, this.canvasWidth,this.canvasHeight, maskBitmap);
				maskBitmap.recycle();
				maskBitmap=null;
				maskPending=false;
			}
		}else{
			currentBitmap=nextBitmap(); 
			// Catch-up: if elapsed is two thirds of an interval or more past the new
			// nextFrameTime, one more image is taken. Example: interval 40000 and nextFrameTime
			// 79999 give the threshold 79999 + 80000/3 = 106665.
			if(elapsed >=nextFrameTime+(frameIntervalNs<<1)/3){
				if((pathList!=null || timedPaths!=null) && currentBitmap!=null){
					// A decoded image that is being skipped is recycled before the next one is
					// decoded; bitmaps from a caller's list are left alone.
					currentBitmap.recycle(); 
				}
				currentBitmap=nextBitmap();
			}
			if(currentBitmap!=null){
				// The current textureId is passed back in, and the third argument is true only for
				// decoded images.
				textureId = GlHelper.loadBitmapTexture(currentBitmap, textureId, (pathList!=null || timedPaths!=null)); 
			}
			// A mask picked by nextBitmap is blended onto the new texture; the blender's returned
			// id is what gets drawn, and the mask bitmap is recycled right after use.
			if(maskBitmap!=null){
				   textureId=maskBlender.render(textureId, this.canvasWidth,this.canvasHeight, maskBitmap);
				   maskBitmap.recycle();
				   maskBitmap=null;
			}
		}
		
       super.drawFrame();
       
		applyEffects(textureId);
		if (subLayerManager != null) {
			subLayerManager.drawLayers(textureId, getDrawValue());
		}
	}

	@Override
	protected final void onDraw() {
        // When the layer has a display time, visibility decides drawing; otherwise canDraw()
        // decides. Sublayers render whenever the layer is visible.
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
		// The blender is released along with the sublayers and the texture.
		if(maskBlender!=null ){
			maskBlender.release();
			maskBlender=null;
		}
		if (subLayerManager != null) {
			subLayerManager.recycleLayers();
			subLayerManager = null;
		}
		if (textureId != -1) {
			GlApi.deleteTextures(1, new int[] {textureId});
			textureId = -1;
		}
		
	}

	@Override
	protected final boolean onUpdate() {
		final Object lock1=lock ;
		// Clears the flag and waits at most 500 ms; the result is true only if initEffect notified
		// during that window.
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

	public void setLooping(boolean loop){
		// Turning looping off makes the list modes stop at the end: nextBitmap then returns null
		// and the last texture stays on screen.
		looping=loop;
	}
	
	/**
	 * 图片默认会居中显示,如果原图片需要缩放,则调用本方法.
	 * @param s
	 */
	@Override
	public void setScale(float s){	
		// Unlike BitmapLayer, the factors are not stored; the scale applies once to the current
		// fitted size.
		if(transform!=null){
			transform.setScale(scaledWidth*s, scaledHeight*s);
		}
	}
	@Override
	public void setScale(float sx,float sy){	
		if(transform!=null){
		   transform.setScale(scaledWidth*sx, scaledHeight*sy);
		}
	}
}
