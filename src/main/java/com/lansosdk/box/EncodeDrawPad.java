/*
 * Composes a list of layers on a dedicated render thread and outputs each frame to an optional
 * display surface and to a video encoder. startDrawPad starts run(), which sets up EGL, the
 * surfaces, a Looper and a DrawPadRenderHandler, then wakes the waiting caller through waitLock.
 * Add and remove calls act directly when made on the render thread; otherwise they post messages,
 * so the layer list normally changes only there. Each render, triggered by a video frame time or a
 * flush timer tick, goes through renderFrame: it checks that layers are ready, derives a pts,
 * draws the preview and then the encoder frame. releaseDrawPad and segmentStop post a message and
 * wait for the render thread's signal.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 画板,用以处理多个Layer的合成和编码,实时录像输出。
 * 
 * DrawPad创建并开始后, 你可以动态添加各种图层.
 * 
 * 编码输出: setEncoderEnable() 设置编码参数; segmentStart() : 开始编码录像; segmentStop(): 停止编码录像, 返回录制的文件;<br/>
 */
public class EncodeDrawPad extends DrawPad implements java.lang.Runnable{
    /**
     * Encoding happens only while all four values are above zero, outputPath is set and recording
     * is not paused (see isEncodeReady).
     */
    private int encodeWidth;
    private int encodeHeight;
    private int encodeBitRate;
    private int encodeFrameRate;
    
   /**
    * When this is null, run marks the preview paused and only the encoder is drawn to.
    */
   private Surface displaySurface=null;//可选项,可以没有.
   /**
    * EGL surface wrapping the encoder's input; being non-null is how segmentStart and segmentStop
    * tell that a segment is active.
    */
   private EglWindowSurface videoEncoderOutput = null;
	private Thread  renderThread ;
	
	private EglCore eglCore;
	private volatile boolean frameSignaled = false;
	private VideoEncoder videoEncoder = null;
	/**
	 * Frame counter used to derive encoder pts from the frame rate when the main video time is not
	 * used.
	 */
	private long framesCount = 0;
	
	/**
	 * Monitor for the handshake between a waiting caller thread and the render thread at start,
	 * segment stop and release.
	 */
	private final Object waitLock = new Object();
	
    //target to playback the video
    private EglWindowSurface mSurfaceOutput;

    /**
     * Package-visible so FlushTimerTask can read it; true only between the end of run's setup and
     * the exit from Looper.loop.
     */
    boolean running = false;
    /**
     * Value returned by startDrawPad; false only when the display surface could not be created.
     */
    private boolean previewReady=false;
    private String outputPath = null;
    /**
     * Wall-clock base for the pad's own pts; 0 means not yet set, which makes the next frame reset
     * it.
     */
    private long startTimeMs=0;
  
    //使用主VideoLayer的pts作为DrawPad的pts.
    private boolean useMainVideoPts = false;//如果用, 则就不可以是自动刷新模式.
  
    /**
     * Derived in run as 1000 / flushFps, e.g. 25 fps gives a 40 ms timer period.
     */
    private long flushIntervalMs=40;
    private Timer  flushTimer=null;
    private DrawPadUpdateMode  updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
    private int flushFps=0;

    /**
     * Wall-clock microseconds at the last pauseRefreshDrawPad, used by resumeRefreshDrawPad to
     * measure the pause.
     */
    private long pauseTimeUs = 0;
    /** restarts the wall-clock base on the next frame */
    private boolean refreshResumed = false;
    /**
     * Total paused microseconds, subtracted from the wall-clock pts so time spent paused does not
     * advance it.
     */
    private long pausedDurationUs = 0;
    
    
    /**
     * Allows only one main video layer per pad.
     */
    private boolean mainVideoLayerAdded=false;
    
    /// pts使用
    private TimeStretcher videoPtsController; 
    /**
     * Kept so that a TimeStretcher created later in startEncoder starts at the current speed.
     */
    private float encodeSpeed=1.0f;
    /**
     * Encoder pts in ns; lastPtsNs starts at -1 so a first frame with pts 0 still passes the
     * increasing-pts check.
     */
    private long     currentPtsNs=0,lastPtsNs=-1;
    /**
     * Written by DrawPadRenderHandler.onFrame, already rebased to the first video frame.
     */
    long    mainVideoPtsNs=0; // 主视频的pts
    private long      mainVideoPts0Ns=-1;//使用主视频pts时,开始编码时的主视频pts.
    
    /**
     * Created in run on the render thread; it stays null until then, which the add methods check.
     */
    DrawPadRenderHandler renderHandler;
    /**
     * 你要调用startDrawPad方法才能开始.
     * Constructor
     * @param context      Context
     * @param drawpadWidth   指定画板宽度
     * @param drawpadHeight  指定画板高度
     */
    public EncodeDrawPad(Context context, int drawpadWidth, int drawpadHeight) {
			super(context, drawpadWidth, drawpadHeight);	
		this.layers=new ArrayList<Layer>();
    }
    
    /**
     * Under the pad's lock, each layer is switched to encoder input when bSetInput is true and to
     * preview input otherwise, and is then drawn. The preview and encode passes in renderFrame
     * each call this with their own flag.
     */
    private void dispatchLayerState(boolean bSetInput)
    {
    	synchronized (this) {
    		  for (Layer layer : layers) {
    			  if(bSetInput)
    			  {
    				  layer.prepareForEncoder();
    			  }else
    			  {
    				  layer.prepareForPreview();
    			  }
    			  layer.drawLayer();
    		   }
		 }
    }
    /**
     * 把Layer添加到layers中;
     * @param layer
     */
    final void attachLayer(Layer layer)
    {
    	if(layer!=null)
    	{
    	  layer.prepareTransform();
    	  addLayer(layer);
    	}
    }
    
    /**
     * After removing and releasing the layer, it renders at once so the removal shows on the next
     * output.
     */
    final void detachLayer(Layer layer)
    {
    	if(layer!=null){
    		removeLayerInternal(layer);
    		layer.release();
    		
    		renderAndCleanup();
        }
    }
    
    /**
     * Target of both the frame-time and the flush messages: render one frame, then drop the layers
     * marked removed.
     */
    final void renderAndCleanup()
    {
    	renderFrame();
    	removeFinishedLayers();
    }
    //判断当前线程和这个创建本线程 是一个吗.
    private boolean isRenderThread()
    {
    	return Thread.currentThread()==renderThread;
    }
    //判断数据是否足够, 编码器是否有在输出.
    private boolean isEncodeReady()
    {
    	return encodeWidth>0&&encodeHeight>0&&encodeBitRate>0&&encodeFrameRate>0&&outputPath!=null&&!isRecordPaused();
    }
    
    private void releaseAllLayers()
    {
    	synchronized (this) {
    		// Walks backward so that removing by index never shifts the entries still to be
    		// visited.
    		for(int i=layers.size()-1;i>=0;i--)
    		{
    			layers.get(i).release();
    			layers.remove(i);
    		}
    			layers.clear();
		} 
    }
    /**
     * Only calls prepareTransform on each layer under the pad's lock; renderFrame uses it before
     * each drawing pass.
     */
    private void drawLayers()
    {
    	synchronized (this) {
  		  for (Layer layer : layers) {
  			  layer.prepareTransform();
  		   }
		}
    }
    /**
     * Thread helper method to start encoding.
     * 对视频做一些配置的预处理；
     */
    final boolean startEncoder()
    {
								// Runs only with valid parameters and no encoder yet. A configure
								// failure posts 1201 and leaves the pad without an encoder, so a
								// later isEncodeReady frame can try again.
								if (isEncodeReady() && videoEncoder == null) {
									videoEncoder = new VideoEncoder();
									videoPtsController = new TimeStretcher();
									try {
										videoEncoder.configureVideo(
												encodeWidth, encodeHeight,
												encodeBitRate, encodeFrameRate,
												outputPath);
									} catch (Exception e) {
										e.printStackTrace();
										postCount(1201);
										videoEncoder=null;
										return false;
									}

									// On success, recording is unpaused and the frame count and
									// pts state are reset. The current main video time is captured
									// as the segment's zero, and the speed is applied before the
									// encoder starts.
									videoEncoderOutput = new EglWindowSurface(
											eglCore, videoEncoder.getInputSurface());
									if (videoEncoderOutput.createSurface()) {
										setRecordPaused(false);
										framesCount = 0;
										mainVideoPts0Ns=mainVideoPtsNs;
										currentPtsNs=0;
										lastPtsNs=-1;
										videoPtsController.clearState();
										videoPtsController.setSpeed(encodeSpeed);
										try {
											videoEncoder.start();
											return true;
										} catch (Exception e) {
											e.printStackTrace();
											postCount(1201);
											return false;
										}
									}
									// The EGL surface could not be created, so it is dropped and
									// 1201 is posted.
									videoEncoderOutput = null;
									postCount(1201);
									return false;
								} else {
									LSOLog.e("yuvEncoder startPreview is error, may be param error or yuvEncoder is not null:");
									return false;
								}
    }

   /**
    * Runs on the render thread. The final signalFrame releases a segmentStop caller waiting in
    * waitForFrame, and pausing the recording keeps renderFrame from starting a new encoder on the
    * next frame.
    */
   final void stopEncoder()
    {
	    try {
	    	if (videoEncoder != null) {
	    		videoEncoder.drainUntil(-1);
	    		videoEncoder.stop();
	    		videoEncoder = null;
			}
	}catch (Exception e)
	  {
		e.printStackTrace();
	  }
     
	if (videoEncoderOutput != null) {
		videoEncoderOutput.release();
		videoEncoderOutput = null;
	}
	signalFrame();
	setRecordPaused(true);
    }
   
    /**
     * Blocks the caller for at most 500 ms; the timed wait returns even without a signal, so
     * callers continue regardless.
     */
    private void  waitForFrame()
    {
    	frameSignaled=false;
		synchronized (waitLock) {
			try {
				waitLock.wait(500);// 最多等待500ms
			} catch (InterruptedException e) {
				LSOLog.e("wait time out:" + e.toString());
			}
		}
    
    }
   
    private void  signalFrame()
    {
    	synchronized (waitLock) {

			frameSignaled = true;
			waitLock.notify();
		}
    }
    
    /**
     * For each layer, in list order: refresh the texture, draw it, then finish its transform.
     */
    @Override
    protected final void onDraw() {
    	   for (Layer layer : layers) {
    		 layer.updateTexture(); //更新图片.
    		 layer.drawLayer();
    		 layer.finishTransform();
		}
	}
    /**
     * 从layers队列中删除已经完成的Layer;
     */
    private void  removeFinishedLayers()
    {
    	// Removes one marked layer per pass and restarts the scan. Removing inside a for-each and
    	// continuing would throw ConcurrentModificationException, so the loop breaks right after
    	// each removal and stops when a full pass removes nothing.
    	boolean bOut=false;
		do {
			if (layers.isEmpty()) {
				return;
			}
			bOut = false;
			for (Layer layer : layers) {
				if (layer.isRemoved()) {
					layers.remove(layer);
					layer.release();
					bOut = true;
					break;
				}
			}
		} while (bOut);
    }
    
    /**
     * 判断图层是否都有数据可以绘制, 可以则激活所有图层.
     */
    private boolean prepareFrame()
    {
    	synchronized (this) {
			if (layers.isEmpty()) {
				LSOLog.w("no layer in drawpad...");
			}
		}
    	
    	removeFinishedLayers();// 删除并清空
    	
    	synchronized (this) {
			if (updateMode == DrawPadUpdateMode.ALL_VIDEO_READY) {
				synchronized (this) {
					//全部都有数据输出, 则进行下一步的.
					for (Layer layer : layers) {
						if (!layer.canUpdate()) {
							return false;
						}
					}
					for (Layer layer : layers) {
						layer.prepareTransform(); // 激活所有图层。
					}

					return true;
				}
			} else if (updateMode == DrawPadUpdateMode.AUTO_FLUSH) {
				synchronized (this) {
					for (Layer layer : layers) {
						layer.canUpdate();// 不监控, 直接准备好.
						layer.prepareTransform(); // 激活所有图层
					}
				}
				return true;
			}
    	}
    	return false;
    }
    
    /**
     * True when at least one layer is marked removed; renderFrame uses this to retry after
     * cleanup.
     */
    private boolean  hasPendingLayers()
    {
    	if(layers.isEmpty())
    	{
    		return false;
    	}
    	
    	boolean bOut=false;
		for (Layer layer : layers) {
			if (layer.isRemoved()) {
				bOut = true;
				break;
			}
		}
		return bOut;
    }
    /**
     * 渲染数据模块
     */
    private void renderFrame()
    {
    	if (mSurfaceOutput != null) mSurfaceOutput.makeCurrent();//把主线程中创建的eglcontext,定位到Drawpadthread线程中来
				    	
				    	// The frame proceeds only when prepareFrame approves; otherwise the else
				    	// branch below cleans up and may retry.
				    	if (prepareFrame()) {
					    	long pts = 0;
					    	
					    	removeFinishedLayers();
					    	// All of these pts values are in microseconds. Example: a main video
					    	// time of 2,000,000,000 ns gives 2,000,000 µs.
					    	if(useMainVideoPts)
							{
								// 使用主图层的时间戳
								pts=mainVideoPtsNs/1000;
							}else{
						    	// 使用自己的时间戳			
								if (startTimeMs == 0 || refreshResumed) {
									pts = padRunTime;//如果是暂停刷新状态, 则认为时间不对, 重新设置一下.
									startTimeMs = System.currentTimeMillis();
									refreshResumed = false;
								} else {
									pts = padRunTime + (System.currentTimeMillis() - startTimeMs) * 1000- pausedDurationUs;
								}
							}
							postThreadProgress(pts);
							notifyThreadProgress(pts);
							
					    	// Every layer is given the same pts before either drawing pass.
					    	for (Layer layer : layers) {
								layer.setCurrentTime(pts);
						   }

							// The preview pass runs only with a display surface and preview not
							// paused. A failed clear posts 1204 and skips only the preview; the
							// surface takes its presentation time in ns, so pts is multiplied by
							// 1000.
							if (mSurfaceOutput != null&&!isPreviewPaused()) {
								mSurfaceOutput.makeCurrent();
								GlViewport.setViewport(this.padWidth, this.padHeight);
								GlViewport.apply();
								
								if (!LayerShader.clearFrame(0, 0, 0,0, 2)) {
									postCount(1204);
								} else {
									drawLayers();
										dispatchLayerState(false);
										LayerShader.flush();
											outputFrame(pts);
											if (isSnapShotPending()) {
												captureSnapShot();
											}
											mSurfaceOutput.setPresentationTime(pts * 1000);//设置pts
											mSurfaceOutput.swapBuffers();
										
								}
							}
								// Starts the encoder lazily when recording becomes ready mid-run,
								// e.g. after resumeRecordDrawPad.
								if( isEncodeReady())
								{
									if (videoEncoderOutput == null) {
										startEncoder();
									}

									if (videoEncoderOutput != null) {
										// With the main video time, pts count from the value
										// captured at startEncoder. Otherwise they come from the
										// frame count: at 25 fps, frame 3 gives 3 * 1,000,000 / 25
										// = 120,000 µs, that is 120,000,000 ns. The division is in
										// µs, so at 30 fps frame 1 is 33,333,000 ns.
										if (useMainVideoPts) {
											currentPtsNs=mainVideoPtsNs-mainVideoPts0Ns;
										} else {
                                            long frameRate = encodeFrameRate <= 0 ? 25 : encodeFrameRate;
                                            currentPtsNs= framesCount * 1000000L / frameRate * 1000L;
                                            framesCount++;
										}
										// Frames whose pts does not increase are dropped with a
										// log, e.g. when the main video reports the same time
										// twice.
										if( currentPtsNs>lastPtsNs )
										{	
											videoEncoderOutput.makeCurrent();
											GlViewport.setViewport(
													encodeWidth,
													encodeHeight);
											// A failed clear here returns from renderFrame
											// entirely.
											if (!LayerShader.clearFrame(0, 0,0,0, 2)) {
												postCount(1204);
												return;
											} else {
												// With the preview paused, the preview pass did not
												// prepare the layers, so they are prepared here.
												if(  isPreviewPaused() )
												{
													drawLayers();
												}
													dispatchLayerState(true);
													LayerShader.flush();
													videoEncoder.drainVideoOnce();
													// The unstretched pts is stored, so the
													// increasing-pts check compares values before any
													// speed change.
													lastPtsNs=currentPtsNs;
													
												   if (videoPtsController != null) {
													   currentPtsNs = videoPtsController.stretchTime(currentPtsNs);
												   }	
												   	// A pts of 0, as the first frame-count frame gets,
												   	// is drawn but not submitted, although lastPtsNs has
												   	// still advanced. postRunTime takes microseconds.
												   	if (currentPtsNs > 0) {
															videoEncoderOutput.setPresentationTime(currentPtsNs);
															videoEncoderOutput.swapBuffers();
															postRunTime(currentPtsNs / 1000);
														}
												}
											}else
										{
											LSOLog.e("encode error; drop this frame!! current TimeStamp (NS):"+currentPtsNs+" last :"+lastPtsNs );
										}
									}
								}
				    	}else
				    	{
				    	  // Not ready because of removed layers: they are removed, and the frame
				    	  // is retried against the shortened list.
				    	  if( hasPendingLayers() )
				    	  {
				    		  removeFinishedLayers();
				    		  renderFrame();
				    	  }
				    	  
				    	  // Even without a new frame, pending encoder output is drained once while
				    	  // encoding.
				    	  if( isEncodeReady() && videoEncoderOutput!=null)
							{
								videoEncoder.drainVideoOnce();
							}
				    	}
    }
    
    /**
     * 添加一图片Layer到画板中, 你可以在运行中的任意时刻添加;
     * @param bmp
     * @param filter 给当前图片添加的滤镜效果.
     */
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bmp, LanSongFilter filter) {
		// Every add method follows this pattern. It requires a running pad, builds the layer with
		// the pad size and update mode, and attaches it directly on the render thread or posts
		// msgAddLayer otherwise. onAdded runs on the caller's thread, so it can run before a
		// posted attach.
		if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add BitmapLayer error!");
			return null;
		}
		BitmapLayer layer = new BitmapLayer(bmp, this.padWidth, this.padHeight, filter, this.updateMode);

		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		layer.onAdded();
		return layer;
	}
    /**
     * Returns null without a log when the pad is not running.
     */
    @Override
    public CanvasLayer addCanvasLayer()
    {
    	if (renderHandler == null || running != true) {
    		return null;
    	}else
    	{
    		CanvasLayer layer=new CanvasLayer(this.padWidth, this.padHeight, null, this.updateMode);
    		
    		if (isRenderThread()) {
    			attachLayer(layer);
    		} else {
    			renderHandler.postAddLayer(layer);
    		}
    		
    		layer.onAdded();// 设置图层状态.
    		return layer;
    	}
    }

    /**
     * 把一个自定义的layer添加到DrawPad;
     * @param layer
     */
    public boolean addCustemLayer(Layer layer)
    {
    	if (renderHandler == null || running != true) {
    		return false;
    	}else
    	{
    		if (isRenderThread()) {
    			attachLayer(layer);
    		} else {
    			renderHandler.postAddLayer(layer);
    		}
    		
    		layer.onAdded();// 设置图层状态.
    		return true;
    	}
    }
    
    /**
     * 创建一个数据图层, 用以获取DrawPad后的数据; <br/>
     * 
     * @param width        数据返回宽度
     * @param height       数据返回高度
     * @return DataLayer
     */
    @Override
    public DataLayer addDataLayer( int width, int height)
    {
    	if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add DataLayer error!");
			return null;
		}

		DataLayer layer = new DataLayer(width, height, this.padWidth, this.padHeight, null, this.updateMode);

		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		layer.onAdded();// 设置图层状态.
		return layer;
    }
    
    /**
     * 在DrawPad中添加一个gif图层. <br/>
     * 
     * @param giftResourceId gif资源id
     * @return
     */
    public GifLayer addGifLayer(int giftResourceId) {
		// GifLayer gets the context here to load the resource id; the path overload below does not
		// need it.
		if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add gifPath error!");
			return null;
		}

		GifLayer layer = new GifLayer(context, giftResourceId, this.padWidth, this.padHeight);
	
		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		
		layer.onAdded();// 设置图层状态.
		return layer;
    } 
    
    /**
     * 在DrawPad中添加一个gif图层. <br/>
     * 
     * @param gifPath gif文件路径
     * @return
     */
    public GifLayer addGifLayer(String gifPath) {
		if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add gifPath error!");
			return null;
		}

		GifLayer layer = new GifLayer(gifPath, this.padWidth, this.padHeight);
	
		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		
		layer.onAdded();// 设置图层状态.
		return layer;
    } 
    
    /**
     * 添加[alpha mv]模式的mv数据
     * @param colorPath 彩色视频path
     * @param alphaPath 透明视频path
     * @return
     */
	public MVLayer addMVLayer(String colorPath, String alphaPath) {
		if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add MVLayer error!");
			return null;
		}

		// An exception while building the asset or the layer is caught and logged, and the method
		// returns null.
		try {
			MVLayer layer = new MVLayer(new LSOMVAsset(colorPath, alphaPath), this.padWidth, this.padHeight, updateMode);

			if (isRenderThread()) {
				attachLayer(layer);
			} else {
				renderHandler.postAddLayer(layer);
			}

			layer.onAdded();// 设置图层状态.
			return layer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LSOLog.e("DrawPad is not running . add MVLayer error!");
		return null;
	}
    
    /**
     *  添加主视频图层, 画板使用主视频的时间戳.
     * @param vWidth
     * @param vHeight
     * @return
     */
   public VideoLayer addMainVideoLayer(int vWidth, int vHeight,LanSongFilter filter)
   {
		// A running pad already has renderHandler, since run creates it before setting running. A
		// second main video layer is refused.
		if (vWidth <= 0 || vHeight <= 0 || running != true || mainVideoLayerAdded) {
			LSOLog.e("video width or height  is zero .add Video AeLayer Error");
			return null;
		}

		VideoLayer layer = new VideoLayer(context, renderHandler, null, vWidth, vHeight, this.padWidth, this.padHeight, filter, this.updateMode);
		// the layer reports its frame times to renderHandler, which drives the pad time
			if (isRenderThread()) {
				attachLayer(layer);
			} else {
				renderHandler.postAddLayer(layer);
			}
			layer.onAdded();
			// From now on, pts for both the preview and the encoder come from this layer's frame
			// times instead of the wall clock.
			this.useMainVideoPts = true;
			this.mainVideoLayerAdded = true;
			return layer;
		}
	

	
   /**
    * 添加一TextureLayer;
    * @param textureId textureID
    * @param textureWidth 纹理宽度
    * @param textureHeight 纹理高度
    * @param filter
    * @return
    */
	public TextureLayer addTextureLayer(int textureId, int textureWidth, int textureHeight, LanSongFilter filter) {
		if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add BitmapLayer error!");
			return null;
		}

		TextureLayer layer = new TextureLayer(textureId, textureWidth, textureHeight, this.padWidth, this.padHeight, filter, this.updateMode);

		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		layer.onAdded();// 设置图层状态.
		return layer;
	}
	
    /**
     * 添加TwoVideoLayer, 具体参考TwoVideoLayer方法说明
     * @param vWidth
     * @param vHeight
     * @return 返回TwoVideoLayer
     */
   public TwoVideoLayer addTwoVideoLayer(int vWidth, int vHeight)
  {
		if (vWidth <= 0 || vHeight <= 0 || running != true) {
			LSOLog.e("video width or height  is zero .add Video AeLayer Error");
			return null;
		}

		TwoVideoLayer layer = new TwoVideoLayer(context, renderHandler, null, null, vWidth, vHeight, this.padWidth, this.padHeight, updateMode);
	
		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		layer.onAdded();
		return layer;
	}
	 
    /**
     * 添加视频图层, 可以设置滤镜;
     * @param vWidth
     * @param vHeight
     * @return 返回VideoLayer
     */
	public VideoLayer addVideoLayer(int vWidth, int vHeight,LanSongFilter filter) {
		// Any number of these may be added; only addMainVideoLayer switches the pad to
		// video-driven time.
		if (vWidth <= 0 || vHeight <= 0 || running != true) {
			LSOLog.e("video width or height  is zero .add Video AeLayer Error");
			return null;
		}

		VideoLayer layer = new VideoLayer(context, renderHandler, null, vWidth, vHeight, this.padWidth, this.padHeight, filter, this.updateMode);

		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		layer.onAdded();
		return layer;
	}
	
	/**
	 * 添加一个ViewLayer.
	 * @return ViewLayer
	 */
	public ViewLayer addViewLayer()
	{
		if (renderHandler == null || running != true) {
			LSOLog.e("DrawPad is not running . add ViewLayer error!");
			return null;
		}

		ViewLayer layer = new ViewLayer(this.padWidth, this.padHeight, null, this.updateMode);

		if (isRenderThread()) {
			attachLayer(layer);
		} else {
			renderHandler.postAddLayer(layer);
		}
		layer.onAdded();// 设置图层状态.
		return layer;
	}

	/**
	 * 在线程运行过程中调整编码速度;
	 * 
	 * @param scaleSize
	 */
	public void adjustEncodeSpeed(float scaleSize) {
		// Applied at once when an encoder is active, and stored so the next startEncoder uses it
		// too.
		if (this.videoPtsController != null) {
			this.videoPtsController.setSpeed(scaleSize);
		}
		this.encodeSpeed = scaleSize;
	}

    /**
     * 某些情况有用, 两个Layer重叠, 你可以指定一个Layer在最下方.
     * @param currentlayer layer用以置底显示.
     */
   public void bringLayerToBack(Layer currentlayer)
   {
     	if( renderHandler!=null )
     	{
     			  // Always posted, even on the render thread; 16 and 15 match the handler's cases,
     			  // and there a null layer is ignored.
     			  renderHandler.sendMessage(renderHandler.obtainMessage(16, currentlayer));
     	}
   }
   /**
    * 某些情况有用, 两个Layer重叠, 你可以指定一个Layer在最上方.
    * @param currentlayer layer用以置顶显示.
    */
  public void bringLayerToFront(Layer currentlayer)
  {
    	if( renderHandler!=null )
    	{
    			  renderHandler.sendMessage(renderHandler.obtainMessage(15, currentlayer));
    	}
   }
	 
   /** 
    * 改变图层的位置.
    * @param oldIndex 
    */
  public void changeLayerLayPosition(Layer currentlayer, int oldIndex)
 {
     	if( renderHandler!=null )
     	{
     		if(currentlayer!=null )
     		{
     			  // The move is wrapped in a LayerMove and applied by moveLayer on the render
     			  // thread.
     			  LayerMove layerOrder = new LayerMove(currentlayer, oldIndex);
     			 renderHandler.postLayerOrder(layerOrder);
     		}
     	}
    }
  
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.running == true) {
			Looper.myLooper().quit();
			this.running = false;
		}
		this.running = false;

	}
	
	/**
	 * 获取滤镜画板的handler, 当前画板线程的handler.
	 * @return
	 */
	public DrawPadRenderHandler getHandler()
	{
		return renderHandler;
	}
	
	 /**
	  * 返回滤镜画板, 是否在运行中.
	  * @return
	  */
	public boolean isRunning()
	{
		return this.running;
	}
	
	 @Override
	 public void pauseRefreshDrawPad()
	    {
	    	super.pauseRefreshDrawPad();
	    	if(running)
	    	{
	        	 // Recorded only while running, in microseconds, so resumeRefreshDrawPad can add
	        	 // the paused span.
	        	 pauseTimeUs=System.currentTimeMillis()*1000; 
	    	}
	    }
	 @Override
	 public void release() {
	    	releaseDrawPad();
	 }
	 
	    /**
	     * 释放滤镜画板, 释放资源, 退出线程。
	     */
		@Override
		public void releaseDrawPad() {
			// Output and recording are stopped first. The posted message 3 quits the render
			// Looper, and the caller then waits up to 500 ms for run's teardown to call
			// signalFrame.
			if( running)
			{
				setOutFrameActive(false);
				pauseRecordDrawPad();
				pauseRefreshDrawPad();	// stop it.
				
				renderHandler.sendMessage(renderHandler.obtainMessage(3));
				waitForFrame();
			}
			busy=false;
			running=false;
		}
		
	    /**
	     * 删除所有图层
	     */
	 @Override
	 public void removeAllLayer() {
			if (this.renderHandler != null && running == true) {
				if (isRenderThread()) {
					clearLayers();
				} else {
					renderHandler.sendMessage(renderHandler.obtainMessage(21));
				}
			} else {
				LSOLog.w("DrawPad is not running . remove layer failed!");
			}
	 }
	 
	   /**
	    * 删除一个图层
	    * @param layer
	    */
	    @Override
	    public void removeLayer(Layer layer) {
			if ((this.renderHandler != null) && (running == true)) {
				// Marked before posting, so that renderFrame's removeFinishedLayers can drop the
				// layer even before message 11 is handled.
				layer.markDeleted();//把是否移除标志设置为true;
				if (isRenderThread()) {
					detachLayer(layer);
				} else {
					renderHandler.sendMessage(renderHandler.obtainMessage(11,layer));
				}
			} else {
				LSOLog.w("DrawPad is not running . remove layer failed!");
			}
	    }
	    
	    @Override
	    public void resumeRefreshDrawPad()
	    {
	    	super.resumeRefreshDrawPad();
	    	
	    	// Example: paused at 10,000,000 µs and resumed at 12,500,000 µs adds 2,500,000 µs to
	    	// pausedDurationUs.
	    	if( pauseTimeUs>0 )
	    	{
	    		long startTimeUs=System.currentTimeMillis()*1000;
	    		long time=(startTimeUs-pauseTimeUs);
	    		  pausedDurationUs+=time;
	    	}
	    }
	    
	    
	/**
	 * Handles encode frame. 需要开启一个线程来运行.
	 *   主要工作是绘制, 编码;
	 */
	@Override
	public void run() {
		try {
			
			renderThread=Thread.currentThread();
			
			if( sizeCheck) //做长宽对齐。
			{
				encodeHeight= EncodeUtil.alignTo16Round(encodeHeight );
				encodeWidth= EncodeUtil.alignTo16Round(encodeWidth);
			}
			
			// Everything below runs on the render thread; all GL work happens here on this
			// EglCore.
			eglCore = new EglCore(1);

			if(this.displaySurface!=null )
			{
				mSurfaceOutput=new EglWindowSurface(eglCore, displaySurface);
		    	  previewReady = mSurfaceOutput.createSurface();
		    	  // If the display surface fails, EGL is released and the starter is signalled
		    	  // before returning, so startDrawPad sees previewReady false.
		    	  if(!previewReady )
		    	  {
		    			if (eglCore != null) {
		    				eglCore.release();
		    				eglCore = null;
		    			}
						signalFrame();
						return;
		    	  }
			}

			if( isEncodeReady() )
			{
					startEncoder();
			}
			// The Looper must be prepared before the handler is built, because the Handler binds
			// to this thread's Looper.
			Looper.prepare();
			renderHandler = new DrawPadRenderHandler(this, this);
			
			framesCount = 0;
			
			if( this.updateMode==DrawPadUpdateMode.AUTO_FLUSH)
			{
				// A flush rate of 0 schedules no timer, so in AUTO_FLUSH mode frames then come
				// only from posted messages.
				if(flushFps!=0)
				{
					flushIntervalMs= (1000/flushFps);
					flushTimer = new Timer();
					flushTimer.schedule(new FlushTimerTask(this), (long)0, flushIntervalMs);
				}
			}
		    
			if (mSurfaceOutput != null) {
				mSurfaceOutput.makeCurrent();
				GlViewport.setViewport(this.padWidth, this.padHeight);
			}else if(videoEncoderOutput!=null )
			{
				videoEncoderOutput.makeCurrent();
				GlViewport.setViewport(encodeWidth,encodeHeight);
			}

			// Missing outputs are marked paused, so renderFrame skips that pass.
			if(mSurfaceOutput==null)markPreviewPaused();
			if(videoEncoderOutput==null)setRecordPaused(true);
			
			previewReady=true;//我们可以认为之前的surface都是就绪的
			GlViewport.apply();
				
			// Setting running before signalFrame means the add methods work as soon as
			// startDrawPad returns.
			running = true; //开始运行.
			signalFrame();
			LayerShader.init();
			
			// Blocks and dispatches messages until message 3 quits the Looper; the teardown below
			// follows.
			Looper.loop();
				
			running = false; //结束后,把状态置为空
			LayerShader.release();

			if (flushTimer != null) {
				flushTimer.cancel();
				flushTimer = null;
			}
			
			framesCount = 0;
			
			if (videoEncoder != null) {
				videoEncoder.stop();
				videoEncoder = null;
			}
			
			// 释放各种Layer,
			releaseAllLayers();
			
			if (mSurfaceOutput != null) {
				mSurfaceOutput.release();
				mSurfaceOutput = null;
				}
			
			// Called again after the encoder above has been stopped; this releases the encoder
			// surface and signals the thread waiting in releaseDrawPad.
			stopEncoder();
			super.release();
		
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			this.displaySurface=null;
			setRecordPaused(true);
			signalFrame();
			postStop();
		} catch (Exception e) {
			// Any setup or teardown failure still wakes a waiting caller and posts 1200.
			signalFrame();
			e.printStackTrace();
			LSOLog.e("DrawPadViewRunnable2 run body error", e);
			postCount(1200);
		}
	}
	 /**
	   * 录制开始;
	 */
	public void segmentStart()
	{
		  // Starts a segment only when none is active. It picks a new temporary output path,
		  // unpauses recording, and posts message 18 so that startEncoder runs on the render
		  // thread with its EGL context.
		  if( videoEncoder==null &&  videoEncoderOutput==null )
		  {
			    outputPath = FileUtils2.newTempFilePath();
			    resumeRecordDrawPad();
				renderHandler.sendMessage(renderHandler.obtainMessage(18));   
		  }
	}
	/**
	 * 录制分段结束:
	 * @return 返回录制的文件; 如果录制没开始返回null;
	 */
	public String segmentStop()
	{
		// Recording is paused first so renderFrame stops feeding frames. Message 19 then runs
		// stopEncoder, whose signal ends the wait before the path is returned.
		if( videoEncoder!=null &&  videoEncoderOutput!=null)
		{
			pauseRecordDrawPad();
			renderHandler.sendMessage(renderHandler.obtainMessage(19));   //停止数据编码输出
			waitForFrame();
			return outputPath;
		}
		return null;
	}
	
	/**
	 * 设置输出分辨率的宽度和高度, 会自动对齐到16的倍数;
	 * @param outWidth
	 * @param outHeight
	 * @param bitRate
	 * @param FrameRate
	 */
    public void setEncoderEnable(int outWidth, int outHeight, int bitRate, int FrameRate)
    {
    	encodeWidth = outWidth;
    	encodeHeight = outHeight;
    	encodeBitRate = bitRate;
    	encodeFrameRate = FrameRate;
    	
		// Encoding still waits for outputPath, which segmentStart sets.
		encodeWidth =EncodeUtil.alignTo16Round(encodeWidth);
		encodeHeight=EncodeUtil.alignTo16Round(encodeHeight);
    }
    /**
     * 设置draw Pad的显示Surface, 该surface必须可用.
     * @param surface
     */
	public void setDisplaySurface(Surface surface)
    {
    	this.displaySurface=surface;
    }
	 /**
	  * 设置更新模式 // 两种模式
	  * ALL_VIDEO_READY，//所有视频就绪，才送显数据；
	  * AUTO_FLUSH,   //自动更新； 
	  * @param mode
	  * @param fps
	  */
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode,int fps)
	{
		// flushFps is read only in run when the timer is created, so the mode must be set before
		// startDrawPad. AUTO_FLUSH also turns off main video time.
		synchronized (this) {
			this.updateMode=mode;
			this.flushFps=fps;
			
			if (this.updateMode == DrawPadUpdateMode.AUTO_FLUSH) {
				this.useMainVideoPts = false;
			}
		}
    }
	
	public void setUseMainVideoPts(boolean use)
	{
		// While running, the change is logged as an error but still applied.
		if( running==true)
		{
			LSOLog.e("set use main Video pts ERROR!!!, DrawPad is using...");
		}
		this.useMainVideoPts=use;
	}
	
	@Override
	public boolean startDrawPad() {
		// Starts the render thread and waits up to 500 ms for its setup signal; a call while
		// running just returns previewReady.
		if (running != true) {
			setOutFrameActive(true);
			new Thread(this).start(); // 然后运行线程
			waitForFrame();// 等到signal后,退出。
		}
		return previewReady;
	}
	
	public boolean startDrawPad(boolean bPause) {
		// The refresh pause state is applied before the thread starts.
		this.setRefreshPaused(bPause);
		return startDrawPad();
	}
	@Override
	public void stopDrawPad()
	{
		releaseDrawPad();
	}
	
    /**
     * 交换两个图层的位置;
     * @param layer1  图层1
     * @param layer2  图层2
     */
   public void swapTwoLayerPosition(Layer layer1,Layer layer2)
    {
    	// Both layers are wrapped in one LayerMove and swapped by moveLayer on the render thread.
    	if( renderHandler!=null && layer1!=null && layer2 !=null){
    		LayerMove layerOrder = new LayerMove(layer1, layer2);
    		renderHandler.postLayerOrder(layerOrder);
    	}
    }
	
}
