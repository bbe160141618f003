/*
 * Abstract base for an OpenGL drawing surface that keeps an ordered list of layers, pause flags
 * for refresh, record and preview, and hooks for snapshots and per-frame output. Subclasses draw
 * the whole pad in onDraw, and captureSnapShot and outputFrame reuse it on the drawing thread:
 * each redirects drawing into an offscreen FboRenderer, reads the pixels back, then switches
 * drawing back to the screen. Events for listeners are posted as numbered messages to a PadHandler
 * bound to the creating thread's Looper, or to the main Looper when that thread has none. A few
 * notify methods instead call listeners directly on the calling thread. Adding, removing or
 * reordering a single layer happens under the list's lock and renumbers every layer afterwards.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * OpenGL的画布类, 此类为抽象类, 由子类实现具体的处理.
 *
 */
public abstract class DrawPad {
	/**
	 * Snapshot size after alignTo32Round, set by toggleSnapShot under snapShotLock; zero or less
	 * makes captureSnapShot do nothing.
	 */
	private int snapShotHeight;
	private int snapShotWidth;
	/**
	 * Output frame size, set by setDrawpadOutFrameListener; outputFrame does nothing while either
	 * value is zero or less.
	 */
	private int outFrameWidth;
	private int outFrameHeight;
	
	/**
	 * Shared by every instance: each constructor sets it to true, and isDrawPadBusy reads it under
	 * busyLock.
	 */
	static protected boolean busy; 
	private static Object busyLock = new Object();
	
	/**
	 * Layers in list order; updateLayerIndexes keeps each layer's setIndexInDrawPad value equal to
	 * its position here.
	 */
	protected ArrayList <Layer> layers = new ArrayList<Layer>();
	
	public int getLayerSize(){
		return layers.size();
	}
	/**
	 * 画笔的默认背景, 是黑色的, 不透明(0,0,0,1)
	 */
	protected float backgroundRed=0, backgroundGreen=0, backgroundBlue=0, backgroundAlpha=1f; 
	
	/**
	 * 用于刷新/录像/预览暂停状态的锁
	 */
	private Object stateLock = new Object();
	
	/**
	 * 用于暂停刷新DrawPad.
	 */
	private boolean refreshPaused =false;
	
	/**
	 * 用于暂停录像
	 */
	private boolean recordPaused =false;
	
	/**
	 * 用于暂停预览,
	 */
	private boolean previewPaused=false;
	
	/**
	 * True unless preview is paused; isPreviewing2 returns the raw flag, so the two always give
	 * opposite answers.
	 */
	public boolean isPreviewing(){
		synchronized (stateLock) {
			return !previewPaused;
		}
	}
	public boolean isPreviewing2(){
		synchronized (stateLock) {
			return previewPaused;
		}
	}
	public boolean isRecording(){
		synchronized (stateLock) {
			return !recordPaused;
		}
	}
	/**
	 * DrawPad是否有待处理的截图,这里只用于OpenGL ES环境下; 
	 */
	private boolean snapShotPending =false;

	protected boolean runTimeSet=false;
	protected long   padRunTime=0;
	protected int    padWidth=0;
	protected int    padHeight=0;
	
	protected ArrayList<String> tempFiles=new ArrayList<String>();
	
	public static MediaFormat mediaFormat=null;
	
	/**
	 * Null only when neither the current nor the main Looper exists; every post method then drops
	 * its message, and postRunTime also logs a warning.
	 */
	private PadHandler handler; 
	protected boolean bitRateCheck =true;
	
	protected boolean sizeCheck=true;
	
	/**
	 * 用于统计 DrawPad为空的次数
	 */
	private long noLayerCounter=0;
	
	private onDrawPadSnapShotListener snapShotListener=null;
	onDrawPadOutFrameListener outFrameListener=null;
	
	/*****************
	 * 截图用的离屏画布和读取缓冲.
	 */
	private FboRenderer snapShotBuffer=null;
	private PixelReader snapShotReadBuffer=null;
	private Object snapShotLock=new Object();
	
	private boolean outputFlag=false;
	private FboRenderer outFrameBuffer=null;
	private PixelReader outFrameReadBuffer=null;
	private long outFrameTime=0;
	/**
	 * outputFrame produces frames only while this is true, a listener is set and the output size
	 * is positive; setOutFrameActive changes it.
	 */
	boolean outFrameActive=false; //是否激活DrawPad输出帧图像的状态
	/**
	 * When true, and output is active, outputFrame builds a Bitmap and calls the listener at once
	 * on the drawing thread; otherwise it posts the pixels as FrameData to the handler.
	 */
	private boolean outFrameInDrawPad =false;
	
	protected Context context;
	
	/*****************DrawPad的各种回调监听 */
	onDrawPadProgressListener progressListener=null;
	onDrawPadRunTimeListener runTimeListener=null;
	private  onDrawPadThreadProgressListener threadProgressListener=null;
	
	private  onDrawPadErrorListener errorListener=null;
	private  onDrawPadCompletedListener completedListener=null;
	private  onDrawPadRecordCompletedListener   recordCompletedListener=null;
	
	/**
	 * Sets the shared busy flag and binds the handler to this thread's Looper, or to the main
	 * Looper when there is none, so posted events run on that thread; the pad size stays 0 until
	 * updateDrawPadSize.
	 */
	public DrawPad(Context Context){
		this.context=Context;
		busy = true;
		Looper  temLooper=Looper.myLooper();
	    if(temLooper!=null){
	    	handler=new PadHandler(this, this, temLooper);
	    }else{
		    temLooper=Looper.getMainLooper();
		    if(temLooper!=null){
		    	handler=new PadHandler(this, this, temLooper);
		    }else{
		    	LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
		    	handler=null;
		    } 
	    }
	}
	
	/**
	 * Same as the other constructor, but also stores the pad size that the offscreen FboRenderers
	 * are later given.
	 */
	public DrawPad(Context Context,int W,int H){
		this.context=Context;
		padWidth=W;
		padHeight=H;
		busy = true;
		Looper  temLooper=Looper.myLooper();
	    if(temLooper!=null){
	    	handler=new PadHandler(this, this, temLooper);
	    }else{
		    temLooper=Looper.getMainLooper();
		    if(temLooper!=null){
		    	handler=new PadHandler(this, this, temLooper);
		    }else{
		    	LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
		    	handler=null;
		    } 
	    }
	}
	
	public static boolean isDrawPadBusy() {
		synchronized (busyLock) { return busy; }
	}
	
	/**
	 * 用BoxVideoEditor把视频和音频直接拷贝合并成一个文件.
	 */
	protected static void mergeAudioVideo(String videoPath,String audioPath,String dstPath) {
		BoxVideoEditor editor=new BoxVideoEditor();
		// Two inputs, both streams copied without re-encoding, the aac_adtstoasc filter on the
		// audio, and -y to overwrite dstPath.
		List<String> cmdList=new ArrayList<String>();
		cmdList.add("-i");
		cmdList.add(videoPath);
		cmdList.add("-i");
		cmdList.add(audioPath);
		cmdList.add("-vcodec");
		cmdList.add("copy");
		cmdList.add("-acodec");
		cmdList.add("copy");
		cmdList.add("-absf");
		cmdList.add("aac_adtstoasc");
		cmdList.add("-y");
		cmdList.add(dstPath);
		String[] command=new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			command[i]=cmdList.get(i);
		}
		editor.executeVideoEditor(command);
	}
	/**
	 * 启动drawPad, 底层会去抓取特定的资源, 比如audioPad会去抓取audioTrack;
	 * @return 启动成功与否.
	 */
	public abstract boolean startDrawPad();
	
	/**
	 * 停止整个DrawPad, 释放各种资源.
	 */
	public abstract void stopDrawPad();
	/**
	 * Removes queued messages 305 and 308 so no stale pixel buffers reach listeners, frees the
	 * snapshot FBO, then frees the output-frame buffers through resetOutFrames.
	 */
	protected void release()
	{
		if (handler!=null) {
			handler.removeMessages(308);
			handler.removeMessages(305);
			handler.removeMessages(308);
		}
		if (snapShotBuffer!=null) {
			snapShotBuffer.release();
			snapShotBuffer=null;
		}
		if (snapShotReadBuffer!=null) {
			snapShotReadBuffer=null;
		}
		resetOutFrames();
	}
	
	/**释放drawpad
	 */
	public abstract  void releaseDrawPad();
	
	
	/**
	 * The listener runs while stateLock is held, so pause, resume and listener setters called from
	 * other threads wait until it returns.
	 */
	protected final void notifyError(int errorCode) {
		synchronized (stateLock) {
			if (errorListener!=null) {
				errorListener.onError(this, errorCode);
			}
		}
	}
	
	protected final void notifyThreadProgress(long pts) {
		synchronized (stateLock) {
			if (threadProgressListener!=null) {
				threadProgressListener.onThreadProgress(this, pts);
			}
		}
	}
	
	/**
	 * Hands the stop to the handler's thread as message 304 rather than acting on the caller's
	 * thread.
	 */
	protected final void postStop() {
		if (handler!=null) {
			Message m = handler.obtainMessage(304);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Subclasses override this to render every layer into whatever target is bound;
	 * captureSnapShot and outputFrame depend on it, and this base version only logs.
	 */
	protected void onDraw(){
		LSOLog.e("code d10224,error call");
	}
	
	/**
	 * 把DrawPad画面绘制到离屏画布上并读出一帧, 通过outFrameListener输出.
	 */
	protected final void outputFrame(long timeUs)
	{
		// do/while(false) lets each precondition break out before any GL work is done.
		do {
			if(outFrameListener==null)
				break;
			
			if (outFrameWidth<=0 || outFrameHeight<=0) 
				break;
			
			if (outFrameActive==false) 
				break;
			
			// Created once, on first use, with the size current at that moment; it is kept until
			// resetOutFrames or release.
			if (outFrameBuffer==null) {
				outFrameBuffer=new FboRenderer(outFrameWidth, outFrameHeight,padWidth,padHeight);
			}
			
			if (outFrameBuffer!=null) {
				final int w=outFrameWidth;
				final int h=outFrameHeight;
				outFrameBuffer.drawToTexture();  //设置为当前OpenGL 的绘制层
				// Clears to fully transparent black, so areas no layer covers read back as zero.
				LayerShader.clear(0f, 0f, 0f, 0f, 7);
				onDraw();  // 绘制整个DrawPad
				LayerShader.endDraw();
				
				if (GpuFeature.isAsyncReadSupported()) {
					if (outFrameReadBuffer==null) {
						outFrameReadBuffer=new PixelReader(w, h);
					}
					
					ByteBuffer  buffer=outFrameReadBuffer.readPixels();
					if (buffer!=null && outFrameListener!=null) {
						
						if (outFrameInDrawPad && outFrameActive) {
							Bitmap  temBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							temBitmap.copyPixelsFromBuffer(buffer);
							outFrameListener.onDrawPadOutFrame(this, temBitmap,1, outFrameTime);
						}else {
							postFrame(new FrameData(w, h,buffer,outFrameTime));
						}
					}
					// Each frame read on this path is tagged with the time stored on the previous
					// call, and timeUs is kept for the next one; the very first frame carries 0.
					outFrameTime=timeUs;
				}else{
					// Synchronous path: reads w*h RGBA pixels, four bytes packed per int, straight
					// from the bound FBO, and tags them with this call's timeUs.
					IntBuffer  buffer=IntBuffer.allocate(w * h);
					GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE, buffer);
					
					if (buffer!=null && outFrameListener!=null) {
						
						if (outFrameInDrawPad && outFrameActive) {
							Bitmap  temBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							temBitmap.copyPixelsFromBuffer(buffer);
							outFrameListener.onDrawPadOutFrame(this, temBitmap,1, timeUs);
						}else {
							postFrame(new FrameData(w, h,buffer,timeUs));
						}
					}
				}  
				// Rebinds the screen so the caller's next draw goes to the display instead of the
				// FBO.
				if (outFrameBuffer!=null) {
					outFrameBuffer.drawToScreen();  //切换到屏幕绘制层
				}
			}
		} while (false);
	}
	
	private void postFrame( FrameData fd) {
		if (handler!=null) {
			// Message 308 carries the FrameData as its object; without a handler the frame is
			// dropped.
			Message m = handler.obtainMessage(308, fd);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 开启从DrawPad获取每一帧的接口, 默认是不开启的.
	 * @param width
	 * @param height
	 * @param isAlign
     */
	public void setDrawpadOutFrameListener(int width,int height,boolean isAlign,int frameRate,onDrawPadOutFrameListener outListener){
 		// With isAlign the size goes through alignTo32Round, as the four-argument overload always
 		// does; frameRate is not stored by either overload.
 		if (isAlign) {
 			outFrameWidth=EncodeUtil.alignTo32Round(width);
 			outFrameHeight=EncodeUtil.alignTo32Round(height);
		}else {
			outFrameWidth=width;
			outFrameHeight=height;
		}
		outFrameListener=outListener;
	}
	public void setDrawpadOutFrameListener(int width,int height,int frameRate,onDrawPadOutFrameListener outListener){
 			outFrameWidth=EncodeUtil.alignTo32Round(width);
 			outFrameHeight=EncodeUtil.alignTo32Round(height);
			outFrameListener=outListener;
	}
	/**
	 * outputFrame recreates the dropped buffers on its next call, so calling this after changing
	 * the output size makes the new size take effect.
	 */
	public void resetOutFrames(){ 
		if (outFrameReadBuffer!=null) {
			outFrameReadBuffer=null;
		}
		if (outFrameBuffer!=null) {
			outFrameBuffer.release();
			outFrameBuffer=null;
		}
	}
	
	public  void setDrawPadSnapShotListener(onDrawPadSnapShotListener snapListener){
		this.snapShotListener=snapListener;
	}
	protected final void notifySnapShot(Bitmap bitmap) {
		if (snapShotListener!=null) {
			snapShotListener.onSnapShot(this, bitmap);
		}
	}
	protected final void notifyOutFrame(Bitmap bitmap,long timeUs) {
		if (outFrameListener!=null) {
			outFrameListener.onDrawPadOutFrame(this, bitmap, 1,timeUs);
		}
	}
	
	protected final void addLayer(Layer layer) {
		synchronized (layers) {
			// A layer already present is ignored, so each layer appears at most once.
			if ((!layers.contains(layer))) {
				layers.add(layer);
				updateLayerIndexes();
			}
		}
	}

	public void removeLayer(Layer  layer) {
		LSOLog.w("error call father ");
	}
	protected final void removeLayerInternal(Layer  layer) {
		synchronized (layers) {
			if ((layers.contains(layer))) {
				layers.remove(layer);
				updateLayerIndexes();
			}
		}
	}
	
	protected final void sendLayerToBack(Layer layer) {
		synchronized (layers) {
		
			// Moves the layer to index 0, the start of the list; layers not in the list are
			// ignored.
			if ((layers.contains(layer))) {
				layers.remove(layer);
				layers.add(0, layer);
				updateLayerIndexes();
			}
		}
	}
	
	protected final void raiseLayer(Layer layer) {
		synchronized (layers) {
			// Moves the layer to the end of the list; layers not in the list are ignored.
			if (layers.contains(layer)) {
				layers.remove(layer);
				layers.add(layer);
				updateLayerIndexes();
			}
		}
	}
	
	protected final void moveLayer(LayerMove  mLayer){
		if (mLayer!=null) {
		  synchronized (layers) {
			  // mode 0 moves a layer to layerIndex, which must be smaller than the current size;
			  // mode 1 swaps two layers already in the list; anything else is logged and ignored.
			  if (mLayer.mode==0 && mLayer.layer!=null && layers.contains(mLayer.layer) && layers.size()>mLayer.layerIndex) {
				  // Example: with [A,B,C], mode 0 moving A to index 2 first removes A to give
				  // [B,C], then inserts it to give [B,C,A]. The index is checked against the size
				  // before removal, so size-1 is the highest accepted target.
				  layers.remove(mLayer.layer);
				  layers.add(mLayer.layerIndex, mLayer.layer);
			  }else{
				  //交换layer和targetLayer的位置.
				  if(mLayer.mode!=1 || mLayer.layer==null || mLayer.otherLayer==null
						  || layers.contains(mLayer.layer)==false || layers.contains(mLayer.otherLayer)==false) {
					  Log.e("drawpad", "postion error."); 
					  return; 
				  }
				  int indexa=layers.indexOf(mLayer.layer);
				  int indexc=layers.indexOf(mLayer.otherLayer);
				  // Example: swapping A and C in [A,B,C] gives [C,B,A]; swapping a layer with
				  // itself leaves the list unchanged.
				  Collections.swap(layers,indexa,indexc);
			  }
			  updateLayerIndexes();
		  }	
		}
	}
	
	protected final void releaseLayers() {
		// Iterates without taking the layers lock, so the list must not change on another thread
		// meanwhile, or ArrayList iteration throws.
		for (Layer layer : layers) {
			layer.applyPendingFilters();
		}
		
	}
	
	protected final void clearLayers() {
		
		synchronized(layers)
		{
			// Walking from the end means removing by index never shifts a layer not yet visited;
			// each layer is released before it is removed.
			for (int i = (layers.size() - 1); i >= 0; i--)
			{
				Layer layer = layers.get(i);
				layer.release();
				layers.remove(i);
			}
			
			layers.clear();		
		}	
	}
	
	
	/**
	 * Not synchronized itself; every caller here already holds the layers lock.
	 */
	private void updateLayerIndexes()
	{
		for (int i = 0; i < layers.size(); i++)
		{
			Layer layer =  layers.get(i);
			layer.setIndexInDrawPad(i);
		}
	}
	
	
	protected final void setOutFrameActive(boolean isactive){
		outFrameActive=isactive;
	}
	
	/**
	 * 统计DrawPad为空的次数, 并打印警告.
	 */
	protected final void noLayerTick()
	{
		noLayerCounter++;
		// Integer division gives zero only while the counter is below 2000, so the warning is
		// logged on each of the first 1999 calls and never after.
		if( (noLayerCounter/2000) == 0 )
		{
			LSOLog.w("drawpad container is not Run.  no layer..");
		}
	}
	
	protected final void captureSnapShot()
	{
		// The whole capture runs under snapShotLock, so toggleSnapShot cannot change the size
		// mid-capture.
		synchronized (snapShotLock) {
		do {
			if(snapShotWidth<=0)
				break;
			if(snapShotHeight<=0)
				break;
			
			// Created on the first capture with the size current then, and kept until release.
			if (snapShotBuffer==null) {
				snapShotBuffer=new FboRenderer(snapShotWidth, snapShotHeight,padWidth,padHeight);
			}
			
			if (snapShotBuffer!=null) {
				final int w=snapShotWidth;
				final int h=snapShotHeight;
				snapShotBuffer.drawToTexture();
				
				LayerShader.clear(0f, 0f, 0f, 0f, 7);
				onDraw();
				
				LayerShader.endDraw();
				
				// The buffer goes to the handler as message 305 with width and height as
				// arguments; if no buffer comes back, snapShotPending stays true.
				if (GpuFeature.isAsyncReadSupported()) {
					if (snapShotReadBuffer==null) {
						snapShotReadBuffer=new PixelReader(w, h);
					}
					snapShotReadBuffer.readPixels();
					
					ByteBuffer  temBuffer=snapShotReadBuffer.readPixels();
					if (temBuffer!=null) {
						if (handler!=null) {
							handler.sendMessage(handler.obtainMessage(305, w,h, temBuffer));
						}
						snapShotPending =false;
					} 
				}else {
					// Synchronous path: the IntBuffer is posted as message 309, and the pending
					// flag is cleared whether or not a handler exists.
					IntBuffer temBuffer=IntBuffer.allocate(w*h);
					GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
							GLES20.GL_UNSIGNED_BYTE, temBuffer);
					snapShotPending=false;
					if(handler!=null){
						handler.sendMessage(handler.obtainMessage(309, w,h, temBuffer));
					}
                    snapShotPending=false;
	              }
				snapShotBuffer.drawToScreen();
			}
		}while (false);
		}
	}
	public void toggleSnapShot(int width,int height) {
		// A request made while another is pending is ignored; the flag is checked before the lock
		// is taken.
		if (!snapShotPending) {
			synchronized (snapShotLock) {
				snapShotPending =true;
				snapShotHeight=EncodeUtil.alignTo32Round(height);
				snapShotWidth=EncodeUtil.alignTo32Round(width);
			}
		}
	}
	protected final boolean isSnapShotPending()
	{
		synchronized (snapShotLock) {
			return snapShotPending;
		}
	}
	
	protected final void postCount(int pcmDataCount)
	{	
		if(handler!=null)
		{
			// The count travels in arg1; arg2 is unused.
			handler.sendMessage(handler.obtainMessage(312, pcmDataCount, 0));
		}
	}
	protected final void postThreadProgress(long pts)
	{	
		if(handler!=null)
		{
			// A long does not fit in one int argument, so it is split into high and low halves.
			// Example: pts 5,000,000,000 gives arg1 1 and arg2 705,032,704. A receiver must
			// rebuild it as (arg1<<32) | (arg2 & 0xffffffffL), because the low half can be
			// negative.
			handler.sendMessage(handler.obtainMessage(310, (int)(pts>>32), (int)pts));
		}
	}
	protected final void postRunTime(long pts)
	{
		if(handler!=null)
		{
			// Same split as postThreadProgress, sent as message 302.
			handler.sendMessage(handler.obtainMessage(302, (int)(pts>>32), (int)pts));
		}
		else
			LSOLog.w(" event handler is null. send messege error.");
	}
	
	protected final void postStatus(String status) {
		if (handler!=null) {
			// The status string is the message object of code 311.
			Message m = handler.obtainMessage(311, status);
			handler.sendMessage(m);
		}
	}
	
	protected final void setRefreshPaused(boolean isPaused)
	{	
		synchronized (stateLock)
		{
			refreshPaused = isPaused;
		}
	}
	protected final boolean isRefreshPaused() {
		synchronized (stateLock)
		{
			return refreshPaused;
		}
	}
	
	protected final void setRecordPaused(boolean isPaused)
	{
		synchronized (stateLock)
		{
			recordPaused = isPaused;
		}
	}
	protected final boolean isRecordPaused()
	{
		synchronized (stateLock)
		{	
			return recordPaused;
		}
	}
	protected final void markPreviewPaused() {
		synchronized (stateLock)
		{	 previewPaused =true;
		}
	}
	protected final boolean isPreviewPaused()
	{
		synchronized (stateLock)
		{	
			return previewPaused;
		}
	}
	
	/**
	 * 把所有临时生成的文件删除掉.
	 */
	protected final void deleteTempFiles() {
		// Files are deleted one by one through FileUtils2; the list is then cleared, so a second
		// call deletes nothing.
		for (String fileName : tempFiles) {
			FileUtils2.deleteFile(fileName);
		}
		tempFiles.clear();
	}
	public void pausePreviewDrawPad()
	{
		synchronized (stateLock) {
			previewPaused=true;
		}
	}
	public void resumePreviewDrawPad()
	{	 
		synchronized (stateLock) {
			// Resuming preview also clears refreshPaused, so it undoes pauseRefreshDrawPad as
			// well.
			refreshPaused=false;
			previewPaused=false;
		}
	}
	public void pauseRecordDrawPad()
	{  
		synchronized (stateLock) {
			recordPaused=true;
		}
	}
	public void resumeRecordDrawPad()
	{	
		synchronized (stateLock) {
			// Like resumePreviewDrawPad, this also clears refreshPaused.
			refreshPaused=false;
			recordPaused=false;
		}
	}
	public void pauseRefreshDrawPad()
	{
		synchronized (stateLock) {
			refreshPaused=true;
		}
	}
	public void resumeRefreshDrawPad()
	{
		synchronized (stateLock) {
			refreshPaused=false;
		}
	}
	public void setDrawPadProgressListener(onDrawPadProgressListener lis) {
		progressListener=lis;
	}
	public void setDrawPadRunTimeListener(onDrawPadRunTimeListener lis) {
		runTimeListener=lis;
	}
	public void setDrawPadThreadProgressListener(onDrawPadThreadProgressListener lis) { 
		synchronized (stateLock) {
			threadProgressListener=lis;
		}
	}
	public void setDrawPadErrorListener(onDrawPadErrorListener lis){ 
		synchronized (stateLock) {
			errorListener=lis;
		}
	}

	public void setDrawPadCompletedListener(onDrawPadCompletedListener lis){
		completedListener=lis;
	}
	
	public void setDrawPadRecordCompletedListener(onDrawPadRecordCompletedListener lis){
		recordCompletedListener=lis;
	}
	/**
	 * 设置DrawPad 的BackGroundColor, 范围是0-1.0f;红绿蓝按比例设置.
	 * @param redColor
	 * @param greenColor
	 * @param blueColor
	 * @param alpha
	 */
	public void setDrawPadBackGroundColor(float redColor,float greenColor,float blueColor,float alpha) {
		// Stored as given, without clamping to the 0-1 range.
		backgroundRed =redColor;
		backgroundGreen =greenColor;
		backgroundBlue =blueColor;
		backgroundAlpha=alpha;
	}
	/**
	 * 不检查DrawPad的尺寸.
	 */
	public void setNotCheckDrawPadSize() {
		sizeCheck=false;
	}

	public void resetPadRunTime(long runTime) {
		// runTimeSet records that padRunTime was given explicitly rather than left at 0.
		runTimeSet=true;
		padRunTime=runTime;
	}
	public int getPadWidth() {
		return padWidth;
	}
	public int getPadHeight() {
		return padHeight;
	}
	
	protected void updateDrawPadSize(int width,int height) {
		padWidth=width;
		padHeight=height;
	}
	
	public int [] toIntArray(byte[] barr) {  
		 
		//如果byte[]的长度不是4的整数倍,补全  
        int barrlen = barr.length;  
        // Example: 6 bytes give mod 2, so the buffer is 8 bytes and the last two are zero-filled,
        // producing two ints; a null array throws at barr.length.
        int mod = barr.length % 4;  
        if( mod!=0) {  
            barrlen += 4-mod;  
        }  
        //新建一个capacity=barrlen的ByteBuffer,并把byte[]数据转移至ByteBuffer  
        ByteBuffer bb = ByteBuffer.allocate(barrlen);  
      
        bb.put(barr);  
        // Setting the order after put is enough, because byte puts ignore order and asIntBuffer
        // takes the order current when it is created; bytes {1,0,0,0} read as 1.
        bb.order(ByteOrder.LITTLE_ENDIAN);  
        //把position设为0,下面get数据时就能从0开始  
        bb.rewind();  
      
        //读取ByteBuffer存入IntBuffer  
        IntBuffer ib = bb.asIntBuffer();  
        //将IntBuffer存入int数组  
        int [] result = new int[ib.remaining()];  
        ib.get(result);  
      
        return  result;    
	}
	
	 /**
     * 更改当前DrawPad更新模式, 由子类实现.
     * @param mode
     * @param fps
     */
    public void setUpdateMode( DrawPadUpdateMode  mode,int fps)
    {
    	Log.e("draw pad", "error call");
    }

	/**
	 * 设置编辑模式, 为true时让画面上下翻转.
	 */
	public void setEditModeVideo(boolean b) {
			// false leaves the current flip state as it is; nothing here turns the flip off.
			if (b) {
				LayerShader.enableVerticalFlip();
			}
	}
	public BitmapLayer addBitmapLayer(Bitmap bitmap,LanSongFilter  filter) {
		// Subclasses override these layer factories; the base versions only log, and the add
		// methods return null.
		LSOLog.w("error call father addbitmapLayer");
		return null;
	}
	public void removeAllLayer() {
		LSOLog.w("error call father addbitmapLayer");
	}
	public CanvasLayer addCanvasLayer() {
		LSOLog.w("error call father.");
		return null;
	}
	public DataLayer  addDataLayer(int width,int heigth) {
		LSOLog.w("error call father.");
		return null;
	}

	/** Progress on the listener thread (code 302). */
	public void doOnProgress(long ptsUs) {
		if (progressListener!=null) {
			progressListener.onProgress(this, ptsUs);
		}
	}

	/** Run time of the pad on the listener thread (code 310). */
	public void doOnVideoPlay(long ptsUs) {
		if (runTimeListener!=null) {
			runTimeListener.onRunTime(this, ptsUs);
		}
	}

	//通知用户DrawPad已完成.
	public void doOnCompletedListener() {
		if (completedListener!=null) {
			completedListener.onCompleted(this);
		}
	}
	
	public void doOnRecordCompletedListener(String recordPath) {
		if (recordCompletedListener!=null) {
			recordCompletedListener.onRecordCompleted(this,recordPath);
		}
	}
	
	
	public void setCheckDrawPadSize(boolean b) {
		sizeCheck=b;
	}
	public void setNotCheckBitRate() {
		bitRateCheck =false;
	}
	public void setOutFrameInDrawPad(boolean absMode) {
		// Chooses, in outputFrame, between the direct Bitmap callback and posting FrameData to the
		// handler.
		outFrameInDrawPad =absMode;
	}

}
