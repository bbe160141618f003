/*
 * Composites a set of layers on a dedicated render thread and encodes each composed frame into a
 * video file through an EglEncoderSession. startDrawPad starts the thread and blocks on frameLock
 * until run has prepared the encoder or failed. The loop then advances a presentation time,
 * updates video, MV and canvas layers, draws and encodes a frame. Layer additions, removals and
 * reorderings from other threads are queued in addList, removeList and the layerLock fields. The
 * render thread applies them after every loop pass. release and releaseDrawPad clear running and
 * wait for the thread's final signal after teardown.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

/**
 * Runnable whose run method is the render loop; one instance drives one output file.
 */
public class DrawPadAllRunnable extends DrawPad implements Runnable{

	private  final String videoPath;
	private EglEncoderSession videoEncoder;
	/**
	 * Guards the three pending reorder requests (pendingMove, backLayer, frontLayer).
	 */
	private Object layerLock = new Object();

	private final Object frameLock = new Object();
	private TimestampFilter frameTag = new TimestampFilter("");
	/**
	 * Handshake flag between the render thread and a caller blocked in awaitFrameSignal; callers
	 * reset it to false before starting or stopping so an earlier signal is not mistaken for the
	 * new one.
	 */
	private volatile boolean frameSignaled=false;
	
	/**
	 * Zero means run picks a bitrate from the pad area.
	 */
	private int encodeBitrate = 0;
	
	private int frameRate = 25;
	
	/**
	 * Read and written only while holding the removeList monitor.
	 */
	private boolean removeAllPending;
	
	private boolean started = false;
	private Layer backLayer = null;
	private Layer frontLayer = null;	
	private LayerMove pendingMove = null;
	
	/**
	 * Set at the start of run; layer-add methods compare against it to decide whether GL work can
	 * happen immediately.
	 */
	private Thread renderThread;
	
	private boolean running=false;
	private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;
	
	private  long frameCount = 0L;
	private  long presentationTimeUs = 0L; // 使用该参数作为pts来显示和解码.
	
	/**
	 * Raw lists of Layer objects queued by other threads; each is locked on itself, and only the
	 * render thread empties them.
	 */
	private ArrayList removeList=new ArrayList();
	private ArrayList addList=new ArrayList();
	
	/**
	 * 初始化
	 * @param context 上下文 <br>
	 * @param width 宽度 <br>
	 * @param height 高度 <br>
	 * @param frameRate 帧率 <br>
	 * @param bitrate 编码时的码率,如果为0,则由底层自动算出码率. <br>
	 * @param path 输出合成后的视频路径
	 */
	public DrawPadAllRunnable(Context context,int width,int height,int frameRate,int bitrate, String path)
	{
		super(context, width, height);
		encodeBitrate = bitrate;
		this.frameRate = frameRate;
		this.videoPath=path;
	}
	
	/**
	 * True only when called on the render thread, where the encoder's GL context is current and a
	 * layer can be initialised and added at once.
	 */
	private boolean updateLayerIndexes()
	{
		return Thread.currentThread() == this.renderThread;
	}
	
	/**
	 * Blocks until signalFrame sets the flag; an interrupt is swallowed and the wait resumes, so
	 * the caller cannot be woken early.
	 */
	private void awaitFrameSignal()
	{
		synchronized(frameLock)
		{
			while(!frameSignaled)
			{
				try
				{
					frameLock.wait();
				}
				catch(InterruptedException ex)
				{
				}
			}
		}
	}
	
	private void signalFrame()
	{
		synchronized(frameLock)
		{
			frameSignaled=true;
			frameLock.notify();
		}
	}
	
	/**
	 * Runs on the render thread after each loop pass. A remove-all request first clears the live
	 * layers and discards queued removals. Queued removals are then released from the last to the
	 * first, queued additions are initialised and added in queue order, and finally one move or
	 * swap, a send-to-back and a raise-to-front are applied in that order.
	 */
	private void applyPendingChanges()
	{
		int i;
		
		synchronized(removeList)
		{
			if(removeAllPending)
			{
				clearLayers();
				removeList.clear();
				removeAllPending=false;
			}
			
			if(removeList.size()>0)
			{
				for(i=removeList.size()-1;i>=0;i--)
				{
					Layer layer=(Layer)removeList.get(i);
					removeLayerInternal(layer);
					layer.release();
					removeList.remove(i);
				}
				removeList.clear();
			}
		}
		
		synchronized(addList)
		{
			if(addList.size()>0)
			{
				for(i=0;i<addList.size();i++)
				{
					Layer layer=(Layer)addList.get(i);
					layer.initLayer();
					addLayer(layer);
				}
				addList.clear();
			}
		}
		
		synchronized(layerLock)
		{
			if(pendingMove!=null)
			{
				moveLayer(pendingMove);//移动2个层,由于过程是从初始化到绘制的 .
				pendingMove=null;
			}
			
			if(backLayer!=null)
			{
				sendLayerToBack(backLayer);
				backLayer=null;
			}
			if(frontLayer!=null)
			{
				raiseLayer(frontLayer);
				frontLayer=null;
			}
		}
	}
	
	/**
	 * Teardown on the render thread: releases queued additions, queued removals and live layers,
	 * each list from its end to its start, without taking the list locks.
	 */
	private void releaseAllLayers()
	{
		int i;
		
		if(addList.size()>0)
		{
			for(i=addList.size()-1;i>=0;i--)
			{
				Layer layer=(Layer)addList.get(i);
				layer.release();
				addList.remove(i);
			}
			addList.clear();
		}
		
		if(removeList.size()>0)
		{
			for(i=removeList.size()-1;i>=0;i--)
			{
				Layer layer=(Layer)removeList.get(i);
				layer.release();
				removeList.remove(i);
			}
			removeList.clear();
		}
		
		if(layers.size()>0)
		{
			for(i=layers.size()-1;i>=0;i--)
			{
				Layer layer=(Layer)layers.get(i);
				layer.release();
				layers.remove(i);
			}
			layers.clear();
		}
	}
	
	private boolean shouldSkipFrame()
	{
		return isRecordPaused() || isRefreshPaused();
	}

	/**
	 * Stamps every layer with presentationTimeUs, reports progress, clears the frame, draws the
	 * layers while an encoder exists, then hands the same timestamp to the encoder and
	 * outputFrame. A failed clear posts code 1204 and skips drawing and encoding for that frame.
	 */
	private void renderFrame()
	{
		if(isRecordPaused())
		{
			LSOLog.e("all frames is not available. or check pts is error.");
			return;
		}
		
		// All layers get the same time before drawing, so they stay in step within one frame.
		for(Layer layer:(ArrayList<Layer>)layers)
		{
			layer.setCurrentTime(presentationTimeUs);			
		}
        
		postThreadProgress(presentationTimeUs);
        notifyThreadProgress(presentationTimeUs);
        
        if(!LayerShader.clearFrame(0.0F, 0.0F, 0.0F, 0.0F, 6))
        {
        	postCount(1204);
        	return;
        }
        
		synchronized(this)
		{
			if(videoEncoder!=null)//录制编码view 
			{
				for(Layer lr:(ArrayList<Layer>)layers)
				{
					lr.prepareTransform();
					lr.drawLayer();
				}
			}
		}
		
	
		LayerShader.finishFrame();
		
		long timeUs=presentationTimeUs;//必须要使用2个局部变量.外部会经常改变的. 否则会分配错乱.

		// Reading the field once means a concurrent null assignment cannot fail between the check
		// and the encode call.
		EglEncoderSession enc=videoEncoder;
		if(enc!=null)
		{
			enc.encodeFrame(timeUs);
		}
		this.outputFrame(timeUs);
	}
	
	/**
	 * Returns null for a null bitmap. Off the render thread the layer is queued and initialised on
	 * a later loop pass, but it is returned at once. The same pattern repeats in every add method
	 * below.
	 */
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap,LanSongFilter filter)
	{
		boolean flag=false;
		if(bitmap!=null)
		{
			BitmapLayer layer=new BitmapLayer(bitmap, padWidth, padHeight, filter,updateMode);
			
			flag=updateLayerIndexes();
			if(flag)
			{
				layer.initLayer();
				addLayer(layer);
			}else{
			
				synchronized(addList)
				{
					this.addList.add(layer);
				}
				layer.onAdded();
			}
			return layer;  
		}else
		{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
			return null;
		}
	}
	
	@Override
	public CanvasLayer addCanvasLayer()
	{
		CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null,updateMode);
		if(updateLayerIndexes())
		{
			layer.initLayer();
			addLayer(layer);
		}else
		{
			
			synchronized(addList)
			{
				this.addList.add(layer);
			}
			
			layer.onAdded();
		}
		return layer;
	}
	
	@Override
	public  DataLayer addDataLayer(int dataWidth,int dataHeight)
	{
		DataLayer layer=new DataLayer( dataWidth, dataHeight, padWidth, padHeight, null,updateMode);
		if(updateLayerIndexes())
		{
			layer.initLayer();
			addLayer(layer);
		}else
		{
			
			synchronized(addList)
			{
				this.addList.add(layer);
			}
			
			layer.onAdded();
		}
		return layer;
	}
	
	public  GifLayer addGifLayer(int drawable_id)
	{
		GifLayer layer=new GifLayer(context, drawable_id, padWidth, padHeight);
		
		if(updateLayerIndexes())
		{
			layer.initLayer();
			addLayer(layer);
		}else
		{
			
			synchronized(addList)
			{
				this.addList.add(layer);
			}
			
			layer.onAdded();
		}
		return layer;
	}
	
	/**
	 * 创建一个GifLayer,用于显示gif图层; <br>
	 * @param file_path 需要显示gif图片路径.
	 * @return GifLayer 返回创建的图层
	 */
	public  GifLayer addGifLayer(String file_path)
	{
		GifLayer layer=new GifLayer(file_path, padWidth, padHeight);

		if(updateLayerIndexes())
		{
			layer.initLayer();
			addLayer(layer);
		}else
		{
			
			synchronized(addList)
			{
				this.addList.add(layer);
			}
			
			layer.onAdded();
		}
		return layer;
	}

	/**
	 * 创建一个MVLayer<br>
	 * @param color_mp4Path 彩色区域的视频图片.
	 * @param mask_mp4Path 黑白区域的视频图片
	 * @return MVLayer 返回创建的图层,如果创建失败,则返回null
	 */
	public  MVLayer addMVLayer(String color_mp4Path,String mask_mp4Path)
	{
		// Any exception while building the asset or layer is printed and turned into a null
		// return.
		boolean flag=false;
		 
		try
		{
			MVLayer layer=new MVLayer(new LSOMVAsset(color_mp4Path,mask_mp4Path), this.padWidth, this.padHeight,updateMode);
			
			flag=updateLayerIndexes();
			if(flag)
			{
				layer.initLayer();
				addLayer(layer);
			}else{
			
				synchronized(addList)
				{
					this.addList.add(layer);
				}
			
				layer.onAdded();
			}
			return layer;
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 直接调用上面即可,最后一个参数没用.
	 */
	public  MVLayer addMVLayer(String bgFilepath,String fgFilepath,boolean unused)
	{
		boolean flag=false;
		try
		{
			MVLayer layer=new MVLayer(new LSOMVAsset(bgFilepath,fgFilepath), this.padWidth, this.padHeight,updateMode);
		
			flag=updateLayerIndexes();
			if(flag)
			{
				layer.initLayer();
				addLayer(layer);
			}else{
			
				synchronized(addList)
				{
					this.addList.add(layer);
				}
			
				layer.onAdded();
			}
			return layer;
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 创建一个视频图层<br>
	 * 注意:创建成功后可以去得到宽度和高度,如果失败,则需要Release它 <br>
	 * @param file_path 视频文件的路径  <br>
	 * @param filter 对每一帧视频图像操作的filter <br> 
	 * @return VideoLayer 返回对象,如果为null,则创建失败
	 */
	public  VideoLayer addVideoLayer(String file_path,LanSongFilter filter )
    {
		// Returns null unless the pad is already running and the file prepares, so video layers
		// cannot be added before startDrawPad.
		BoxMediaInfo mi =new BoxMediaInfo(file_path);
		if(running && mi.prepare())  //PAD正在运行,并且文件可以play.
    	{
			int wid=mi.vCodecWidth;
			int height=mi.vCodecHeight;
			
			float rotate_angle=mi.vRotateAngle;
			// 是横屏的视频且系统在Android5.0以上
			if (rotate_angle == 90.0f || rotate_angle == 270.0f)  
			{ 
				if(android.os.Build.VERSION.SDK_INT >=21)
				{
					wid=mi.vCodecHeight;
					height=mi.vCodecWidth;
				}
			}
			
			boolean flag=false;
			VideoLayer layer=new VideoLayer(file_path, wid,height, padWidth, padHeight, filter,updateMode);
			
			flag=updateLayerIndexes();
			if(flag)
			{
				layer.initLayer();
				addLayer(layer);
			}else
			{
				synchronized(addList)
				{
					addList.add(layer);
				}
				layer.onAdded();
			}
			float rotation=mi.vRotateAngle;
			// Below API 21 the dimensions are not swapped; instead the layer gets the opposite
			// quarter turn, 90 becoming 270 and 270 becoming 90.
			if((rotation==90.0f)||(rotation==270.0f) )
			{
				if(android.os.Build.VERSION.SDK_INT <21)
				{
					if(mi.vRotateAngle==90.0f){
						layer.setRotate(270.0f);
					}else{
						layer.setRotate(90.0f);
					}
				}
			}
			return layer;
		}else
		{
			LSOLog.e("addVideoLayer 返回null: " );
			return null;
		}
    }
	
	
	@Override
	protected final void onDraw() {
		for(Layer layer:(ArrayList<Layer>)layers)
			{
				layer.prepareTransform();
				layer.drawLayer();//调用了生辰 背景纹理的过程.
				layer.finishTransform();
			}
	}


	/**
	 * 指定某个图层到最底层
	 */
	public void bringToBack(Layer layer) {
		
		synchronized(layerLock)
		{
			backLayer=layer;
		}
	}

	/**
	 * 指定某个图层到最前层
	 */
	public void bringToFront(Layer layer) {
		
		synchronized(layerLock)
		{
			frontLayer=layer;
		}
	}

	
	/**
	 * 改变某个层的位置.从0到layers.size()-1,总数减去1
	 */
	public void changeLayerPosition(Layer layer,int dest) {
		
		synchronized(layerLock)
		{
			if(pendingMove==null)
			{
				pendingMove=new LayerMove(layer, dest);
			}
		}
	}
	
	/**
	 * 是否正在运行合成中
	 * @return
	 */
	public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * 释放DrawPad,如果其线程没有启动,则会立即返回,否则会一直等待直到释放完毕.
	 */
	@Override
	public void release() {
		 if(this.running) //如果已经运行了.
		{
			this.frameSignaled=false;
			this.running=false;
			awaitFrameSignal();
			
		}
		this.running=false;
	}

	@Override
	public void releaseDrawPad() {

		 if(this.running) //如果已经运行了.
		{
			 setOutFrameActive(false);
			 this.frameSignaled=false;
			 this.running=false;
			 awaitFrameSignal();
		}

		 DrawPad.busy=false;
		 this.running=false;
	}
	
	
	
	/**
	 * 移除所有图层,在绘制线程的下一次循环中执行.<br>
	 */
	@Override
	public void removeAllLayer() {
		
		synchronized(removeList)
		{
			removeAllPending=true;
		}
	}

	
	@Override
	public void removeLayer(Layer layer) {
		
		// The layer is marked deleted at once but released only on the render thread's next pass;
		// null is ignored.
		if(layer!=null)
		{
			layer.markDeleted();
			synchronized(removeList)
			{
				removeList.add(layer);
			}
			
		}
	}
	
	
	public void resumeDrawPad()
	{
		this.setRefreshPaused(false);
	}
	
	
@Override
	public void run(){
	
	// Without an output path, run signals with started false so startDrawPad returns false instead
	// of blocking.
	if(videoPath==null)
	{
		LSOLog.e("videoPath is null! error");
		started=false;
		signalFrame();
		return;
	}
	try
	{	
		// With sizeCheck on, the pad size is rounded to a multiple of 16 before the encoder is
		// configured.
		if(this.sizeCheck){
			padWidth= EncodeUtil.alignTo16Round(padWidth);
			padHeight= EncodeUtil.alignTo16Round(padHeight);
		}
		renderThread=Thread.currentThread();
		
		// A zero bitrate, or bitRateCheck, replaces encodeBitrate with a value derived from the
		// pixel count.
		if(bitRateCheck || encodeBitrate == 0 )
		{
			encodeBitrate=EncodeUtil.pickBufferSize(padWidth * padHeight , encodeBitrate);
		}

			videoEncoder=new EglEncoderSession();
			videoEncoder.initEncoder();// 初始化EGL到单独的线程,会得到自己的EGL环境EGLContext.
			
			// On failure the waiting startDrawPad is woken with started false.
			started=videoEncoder.prepareEncoder(padWidth,padHeight,encodeBitrate, frameRate, videoPath);
			if(!started)//编码器初始化失败.
			{
				signalFrame();
				return;
			}
			
			videoEncoder.drawFrame();//加了这句话后,可以首先获得一帧图像.,不知道原因.估计是opengl初始化.
			GlApi.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GlApi.bindFramebuffer(16384);
		
		if(!shouldSkipFrame() && videoEncoder!=null )
		{
			videoEncoder.drain(); //驱动生成pps和msp.

		}
		// Only now is startDrawPad released, and it returns true.
		this.running=true;
		this.started=true;
		signalFrame();
		
		CompositionBridge.shaderStep3(padWidth, padHeight);
        CompositionBridge.shaderStep4();	
        LayerShader.useProgram();//代替GLES20.glUseProgram(mProgram)
        
		// Paused passes and passes with no layers only sleep 2 ms. The pending-change step at the
		// bottom still runs each pass, so layers queued before start are added on the first pass.
		while(running==true){

			//如果录制时暂停或刷新暂停,则不绘制.
			if(shouldSkipFrame()|| layers.size()==0){
			   // if 是暂停,休眠一段时间; 
				
				EncodeUtil.sleepMillis(2);// 休眠2毫秒
				
				if(layers.size()==0){
					
					if(!shouldSkipFrame())
					  noLayerTick();
				}
				
			}else{
				
				// if 未暂停,
				if(videoEncoder!=null && !videoEncoder.isReady())
				{
					videoEncoder.drain();//让编码器准备好,
				}
				
				for(Layer layer : (ArrayList<Layer>)layers)
				{
					if(layer instanceof VideoLayer)
					{
						VideoLayer vl=(VideoLayer)layer;
						//如果后缓冲区解码还有数据, 
						if(vl.hasMoreFrames()){
							// 就去执行while循环,直到解码数据取完后退出.
						}
					}
				}
				
				// In ALL_VIDEO_READY mode each video layer's next pts becomes the frame time, so
				// with several video layers the last one in the list wins. A pts of -1 advances
				// the time by 40000 us instead.
				for(Layer layer : (ArrayList<Layer>)layers)
				{
					if(layer instanceof VideoLayer)
					{
						long tempPts=((VideoLayer)layer).nextFramePts();
						if(updateMode==DrawPadUpdateMode.ALL_VIDEO_READY)
						{
							if(tempPts==-1){
								presentationTimeUs+=40*1000;
							}else{
								presentationTimeUs=tempPts;
							}
						}
					}
					
					if(layer instanceof MVLayer)
					{
						((MVLayer) layer).updateMVFrame();
					}
				}
				
				// In AUTO_FLUSH mode time comes from the frame counter, e.g. at 25 fps frame 1 is
				// 40000 us and frame 50 is 2000000 us. A frame rate of 0 falls back to 25.
				if(updateMode==DrawPadUpdateMode.AUTO_FLUSH)
				{
					frameCount++;
					if(frameRate!=0){
						presentationTimeUs=frameCount*1000000/frameRate;
					}else{
						presentationTimeUs=frameCount*1000000/25;
					}
				}
				
				for(Layer layer : (ArrayList<Layer>)layers)
				{
					if(layer instanceof VideoLayer)
					{
						
						VideoLayer vl=(VideoLayer)layer;
			
						vl.updateTexture();//更新一张TEXTURE给这个层,用来给GLES20.glDrawArray时混合.
						
						vl.updateTexture();
					}
					
					// Canvas layers are drawn before renderFrame so their content is ready when
					// the frame is composed.
					if(layer instanceof CanvasLayer)
					{
						CanvasLayer vl=(CanvasLayer)layer;
						
						vl.drawLayer();     //如果是画笔层,填充Canvas,如果是视频层,其源头上就有数据.所以没有必要创建画布.
					}

				}
				

				renderFrame();

				
				// A duration of -2 from the encoder ends the loop and posts code 1200.
				if(videoEncoder!=null &&videoEncoder.getEncodedDurationUs()==-2L)
				{
					postCount(1200);
					this.running=false;
					
				}
			} // else

			releaseLayers();
			applyPendingChanges();
			
		}

		// Normal exit: GL program, layers and encoder are released before the final signal, so a
		// caller blocked in release only returns after teardown.
		LayerShader.releaseProgram();
		if(videoEncoder!=null)
		{
		    videoEncoder.getNextPtsUs();
		}
		releaseAllLayers();
		if(videoEncoder!=null)
		{
			videoEncoder.release();
			videoEncoder=null;
		}
		
		this.running=false;
		this.postStop();
		signalFrame();

		return;

	}catch(Exception e)
	{
		// Any exception releases the same resources, posts code 1200 and signals with started
		// false, so a waiting startDrawPad or release still wakes.
		LSOLog.e("DrawPad run is error!!!" ,e);
		
		LayerShader.releaseProgram();
		releaseAllLayers();
		try {
			if(videoEncoder!=null)
			{
				videoEncoder.release();
				videoEncoder=null;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			LSOLog.e("DrawPad run is error!!!" ,e2);
		}

		this.running=false;
		this.started=false;
		
		postCount(1200);
		signalFrame();
		e.printStackTrace();

		return;
	}
	
}

	/**
	 * 强制设置它的编码码率,最好传进来的码率为0,这样SDK会根据分辨率来计算一个比较合适的码率.<br>
	 * 如果设置了大于0的码率,则 使用这个码率<br>
	 * @param rate
	 */
	public void setEncodeBitrate(int rate){
		// Only takes effect if set before run computes the bitrate.
		encodeBitrate=rate;
	}
	
	/**
	 * 设置他的更新模式, 这个函数设置完毕后,还需要设置一下layer的添加. <br>
	 * @param mode
	 */
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode,int frameRate)
	{
		updateMode=mode;
		this.frameRate=frameRate;
	}
	
	
	/**
	 * 开启线程执行绘制任务,并等待编码器初始化完成. <br>
	 * 在调用前,请开启对应的层,增加图层等.<br>
	 * @return 正常启动返回true,否则返回false <br>
	 */
	@Override
	public boolean startDrawPad() {
	
		// When already running no new thread is started and the current started value is returned.
		if(!this.running) 
		{
			setOutFrameActive(true);
			this.frameSignaled=false;
			new Thread(this).start();
			awaitFrameSignal();
		}
		return started;
	}
	
	/**
	 * 开启线程执行绘制任务.
	 * @param isPause  如果为true,则画面暂停
	 * @return 正常启动返回true,否则返回false
	 */
	public boolean startDrawPad(boolean isPause) {
		
		// Pausing before start makes the loop skip drawing until resumeDrawPad is called.
		this.setRefreshPaused(isPause);
		return startDrawPad();
	}
	
	/**
	 * 结束并释放线程中的所有资源.<br>
	 */
	@Override
	public void stopDrawPad() {
		this.releaseDrawPad();
	}
	
	/**
	 * 交换2个层的位置 
	 */
	public void swapTwoLayerPosition(Layer layer1,Layer layer2)
	{
		// Shares the single pending-move slot with changeLayerPosition; a call is ignored while
		// another move or swap is still pending.
		synchronized(layerLock)
		{
			if(pendingMove==null)
			{
				pendingMove=new LayerMove(layer1, layer2);
			}
		}
	}
}
