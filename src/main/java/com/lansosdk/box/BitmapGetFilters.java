/*
 * Runs a list of filters over one bitmap on a background thread that owns its own offscreen GL
 * surface, and hands each filtered result to the out-frame listener as a new Bitmap. start()
 * launches run() on a new thread and blocks in waitForSignal() until run() has made the surface
 * current. run() signals a second time when it finishes or throws, and that second signal is what
 * stop() and waitForFinish() wait for. In per-filter mode each filter in turn is switched onto a
 * single BitmapLayer, drawn and read back. In linked mode, set by setBitmapLinkFilters, the whole
 * list is applied in one draw.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * 
 * 对本图片执行各种特效的处理,特效的个数没有个数限制.<br>
 * 
 * 
 * 只需要填入需要添加的滤镜(滤镜的个数不受限制), 如果只需要1个或某几个滤镜,则filter可以为1个元素或某几个元素的列表数组做参数.<br>
 * 
 * 提供了两个构造方法, 如果输入图片和输出图片的宽高不相同, 则还需要调用setScaleWH(int width, int height)来设置.<br>
 * 注意: 一般在构造方法后立即调用setScaleWH,并在其后调用{@link #start()}
 * 
 */
public class BitmapGetFilters implements Runnable {
	/**
	 * lock and frameReady form a one-shot handshake: signal() sets the flag and wakes one waiter,
	 * and waitForSignal() blocks until the flag is set and then clears it, so each signal is
	 * consumed by exactly one wait.
	 */
	private final Object lock = new Object();
	private volatile boolean frameReady = false;
	
	/**
	 * Set only after the EGL surface is current; start() returns it, so false means run() failed
	 * before that point.
	 */
	private boolean prepared = false;
	private Bitmap sourceBitmap; //需要处理的图片.
	private EglSurface renderer;
	private PixelReader frameReader=null;
	private IntBuffer pixelBuffer;
	private int width,height;
	private float rotation=0;
	/**
	 * 是否正在运行, 置为false时处理循环会提前结束.
	 */
	private boolean running = false;
	
	private onGetFiltersOutFrameListener outFrameListener = null;// 输出结束的listener.
	private onGetFiltersCompletedListener completedListener = null;
	/**
	 * filters and linkedFilters select the mode; run() checks filters first, so linked mode needs
	 * filters to be null.
	 */
	private ArrayList filters;
	private ArrayList linkedFilters;
	
	/*********************************** methods ***********************************************************/

	/**
	 * 获取是否线程正在运行.
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 等待或者图片执行结束. 可以调用release()来强制终止
	 */
	public void waitForFinish() {
		// Blocks for run()'s end signal; stop() then finds running false and returns without
		// waiting again.
		if (running) {
			waitForSignal();
		}
		stop();
	}

	/**
	 * 强制释放结束/停止图片的执行. 会舍去没处理完的数据
	 */
	public void release() {
		stop();
	}

	/**
	 * 构造函数,生成一个对象
	 * 
	 * @param context
	 *            应用程序上下文.
	 * @param inBitmap
	 *            需要处理的图片bitmap
	 * @param effects
	 *            图片特效的filter
	 */
	public BitmapGetFilters(Context context, Bitmap inBitmap, ArrayList effects) {
		// The source is padded to even sides before width and height are read, so the default
		// output size is the padded size.
		sourceBitmap = EncodeUtil.padBitmapToEven(inBitmap);;
		width = sourceBitmap.getWidth();
		height = sourceBitmap.getHeight();
        filters =effects;
	}
	/**
	 * 构造函数,生成一个对象
	 * 
	 * @param inBitmap
	 *            需要处理的图片bitmap
	 * @param effects
	 *            图片特效的filter
	 */
	public BitmapGetFilters(Bitmap inBitmap, ArrayList effects) {
		sourceBitmap = EncodeUtil.padBitmapToEven(inBitmap);;
		width = sourceBitmap.getWidth();
		height = sourceBitmap.getHeight();
        filters =effects;
	}

    /**	 	
	 * 设置连调的特效.
	 * 
	 * @param effects  
	 */
	public void setBitmapLinkFilters(ArrayList effects){
		linkedFilters=effects;
		filters=null;
	}
	
	/**
	 * 设置获取数据输出的监听函数.
	 * 
	 * @param listener
	 */
	public void setDrawpadOutFrameListener(onGetFiltersOutFrameListener listener) {
		this.outFrameListener = listener;
	}
    /**
     * 设置处理完毕的监听函数.
     * 
     * @param listener
     */
	public void setGetFiltersCompletedListener(onGetFiltersCompletedListener listener) {
		this.completedListener = listener;
	} 
	

	private void waitForSignal() {
		final Object lock1=lock ;
		synchronized (lock1) {
			// The loop guards against spurious wakeups; an interrupt is swallowed and the wait
			// resumes.
			while (!frameReady) {
				try {
					lock1.wait();
				} catch (InterruptedException ie) { /* not expected */
				}
			}
			// Consumes the signal so the next waitForSignal needs a fresh one.
			frameReady = false;
		}
	}

	private void signal() {
		final Object lock1=lock ;
		synchronized (lock1) {
			frameReady = true;
			lock1.notify();
		}
	}

	private void readPixels(){
		if (pixelBuffer != null && outFrameListener != null) {
			pixelBuffer.position(0);
			// Reads width*height RGBA texels of 4 bytes each, one per int slot of the buffer
			// allocated in run(), and copyPixelsFromBuffer copies them unchanged into the
			// ARGB_8888 bitmap.
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
			Bitmap  outBitmap =Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888); 
			pixelBuffer.position(0);
			outBitmap.copyPixelsFromBuffer(pixelBuffer);	
			outFrameListener.onOutFrame(BitmapGetFilters.this, outBitmap);
		}
	}
	/**
	 * 从PBO读取器中取出一帧, 转为Bitmap后输出.
	 */
	private void emitReaderFrame() {
		
		if (outFrameListener != null) {
			// Nothing is emitted when the reader returns null.
			ByteBuffer	frame=frameReader.readPixels();
			if (frame != null) {
				Bitmap  outBitmap =Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888); 
				frame.rewind(); 
				outBitmap.copyPixelsFromBuffer(frame);	
				outFrameListener.onOutFrame(BitmapGetFilters.this, outBitmap);
			}
		}
	}

	/**
	 * 内部方法. 开始线程
	 */
	@Override
	public void run() {
		try {
			// Rounded before the surface, the reader and the buffer are sized, so all three use
			// the same dimensions.
			width=EncodeUtil.alignTo32Round(width);
			height=EncodeUtil.alignTo32Round(height);
			// A quarter turn transposes the output, e.g. 640x480 becomes 480x640.
			if(rotation==90 ||  rotation==270){
				int temp=width;width=height;height=temp;
			}
			renderer = new EglSurface();
			renderer.createSurface(width,height);
            renderer.makeCurrent();
		    prepared=true;
		    running=true;
		    // First signal: releases start() once the GL context is current on this thread.
		    signal();
			
		    CompositionBridge.shaderStep3(width,height);
			CompositionBridge.shaderStep4();
	    	frameReader = new PixelReader( width, height);
	        //生成一个缓冲区
	    	pixelBuffer = IntBuffer.allocate((int) (width * height));
	   
		      
			BitmapLayer mainLayer=new BitmapLayer(sourceBitmap,width,height,null, DrawPadUpdateMode.AUTO_FLUSH);
			mainLayer.initEffect();
			mainLayer.setRotate(rotation);
			
			mainLayer.setScaledValue(width, height); //设置裁剪后缩放的大小.
			
		if(filters!=null){
			for(int i=0;i<filters.size();i++){
				// stop() clears running from another thread; checking it before each filter drops
				// the filters not yet drawn.
				if(running==false){ //如果外部强制要停止, 则立即退出循环
					break;
				}
				mainLayer.switchFilterTo((LanSongFilter) filters.get(i));
				// If the clear fails, the loop ends and the remaining filters are skipped.
				if(LayerShader.clearScreen(0, 0, 0,0, 4)){
					mainLayer.drawFrame();
					mainLayer.prepareTransform();
					mainLayer.onDraw();
					LayerShader.finishDraw();
					
					if (HardwareCheck.canUseHardwareDecode()) {  
	            		emitReaderFrame();
					}else{
						readPixels();
					}
				}else{
					break;
				}
			}
			if (HardwareCheck.canUseHardwareDecode()) {
				emitReaderFrame();
			}
		}else if(linkedFilters !=null){
			
			mainLayer.switchFilterList(linkedFilters);
			if(LayerShader.clearScreen(0, 0, 0,0, 4)){
				mainLayer.drawFrame();
				mainLayer.prepareTransform();
				mainLayer.onDraw();
				LayerShader.finishDraw();
				
				if (HardwareCheck.canUseHardwareDecode()) {  
            		emitReaderFrame();
				}else{
					readPixels();
				}	
				
				if (HardwareCheck.canUseHardwareDecode()) {
					emitReaderFrame();
				}
			}
		}
		
			// Cleared before teardown so that a stop() made from this point on, including one from
			// the completion listener, returns without waiting.
			running = false;
			mainLayer.release();
			if (renderer != null) {
				 renderer.release();
				renderer = null;
			}
			
			/**
			 * 处理完毕执行listener
			 */
			if (completedListener != null) {
				completedListener.onCompleted(this);
			}
			// Second signal: wakes waitForFinish() or stop(); with no waiter the flag stays set
			// until the next waitForSignal consumes it.
			signal();
		} catch (Exception e) {
			// On failure waiters are still released, and start() returns prepared, which is false
			// when the failure came before surface setup.
			running = false;
			signal();
			
			e.printStackTrace();
			LSOLog.e("BitmapGetFilters run is error!!!", e);
		}
	}
    /**
   	 * 设置画面旋转角, 同setRotateAngle.
   	 * @param i
   	 */
    public void setRorate(float i ){
    	setRotateAngle(i);
    }
   /**
	 * 设置画面旋转角.<br>
	 *  初始化时无需调用本方法, 有特殊需要才会使用.
	 * 
	 * @param angle
	 *
	 */
	public void setRotateAngle(float angle) {
		this.rotation=angle;
		Matrix matrix = new  Matrix();
        matrix.postRotate(this.rotation);
		// Rotates the pixels on the CPU, e.g. 90 degrees turns 640x480 into 480x640. width and
		// height then follow the rotated bitmap, and rotation is reset to 0, so run() neither
		// rotates nor swaps again.
		sourceBitmap=Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
		
		width=sourceBitmap.getWidth();
        height=sourceBitmap.getHeight();
        rotation=0;
	}
	/**
	 * 设置缩放后的宽高, 如果和源图片相同, 无需调用本方法. <br>
	 * 如果不相同, 则需要调用.<br>
	 * 
	 * @param wid
	 * @param hei
	 * 
	 * 
	 */
	public void setScaleWH(int wid, int hei) {
		// Ignored while running and for non-positive sizes; run() still rounds the values with
		// alignTo32Round.
		if (wid > 0 && hei > 0 && running == false) {
			this.width = wid;
			this.height = hei;
		}
	}
    
	/*************************************** 启动执行 **********************************************/

	/**
	 * 启动处理线程, 等待直到线程被启动.<br>
     * @return  true标示启动成功, false 标识启动失败
	 * 
	 */
	public boolean start() {
		// Does nothing without an out-frame listener or while running, and then returns the
		// current prepared value.
		if (running == false && outFrameListener != null) {
			synchronized (lock) {
				// Drops any stale signal left by an earlier run, so the wait below sees only this
				// thread's start signal.
				frameReady = false;
			}
			new Thread(BitmapGetFilters.this).start();
		    waitForSignal();
		}
		return prepared;
	}

	/**
	 * 结束处理, 并等待处理线程结束.<br>
	 * 
	 */
	public void stop() {
		if (running) {
			running = false;
			waitForSignal();
		}
		running = false;
	}
}
