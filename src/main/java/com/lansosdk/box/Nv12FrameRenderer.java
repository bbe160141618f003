/*
 * Takes NV12 frames through a three-slot ring buffer and renders each one on its own thread into
 * an offscreen EGL surface, applying rotation, scaling, position and tint. It reads the pixels
 * back and pushes them into a VideoFrameCache under a timestamp. start rounds the output size to
 * 32, creates and starts the cache, then starts the render thread. Scale mode, scale size,
 * position and rotation are read once when the thread begins, while tint is read for every frame.
 * requestStop lets queued frames drain first; stop ends the loop at once.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Nv12FrameRenderer implements Runnable {

	private final Object lock = new Object();

	private int srcWidth;
	private int srcHeight;
	private int dstWidth;
	private int dstHeight;

	private PixelReader nv12Reader = null;

	private byte[] pixelBuffer = null;

	private AtomicBoolean running = new AtomicBoolean(false);

	private AtomicBoolean done = new AtomicBoolean(false);

	private int frameSize;
	VideoFrameCache cache;

	private int scaleMode = VideoScaleType.PAD;// 裁剪缩放模式

	private int scaleWidth;
	private int scaleHeight;
	/**
	 * Components are in 0..1. The default is opaque with zero colour.
	 */
	private float tintRed = 0f, tintGreen = 0f, tintBlue = 0f, tintAlpha = 1.0f;

	private int baseRotation = 0; // 这个是视频的原始角度
	private int rotation = 0; 

	private int positionX, positionY;
 
	private FrameRingBuffer ringBuffer;
 
	private AtomicBoolean stopRequested = new AtomicBoolean(false);

	private long lastTimestamp = 0;

	public Nv12FrameRenderer(int frameWidth, int frameHeight, int rotate, int dstWidth,
			int dstHeight) {

		srcWidth = frameWidth;
		srcHeight = frameHeight;
		this.rotation = baseRotation = rotate;
		this.dstWidth = dstWidth;
		this.dstHeight = dstHeight;

		// Each slot holds one source NV12 frame, for example 1382400 bytes at 1280x720. The field
		// frameSize is set later, in start, to the output size.
		int frameSize = frameWidth * frameHeight * 3 / 2;
		ringBuffer = new FrameRingBuffer(frameSize, 3);

		done.set(false);

		scaleWidth = 0;
		scaleHeight = 0;
		// -1 means the frame is centred.
		positionX = -1;
		positionY = -1;
	}

	private void readFrame() {

		if (nv12Reader.readPixels(pixelBuffer)) {

			cache.pushFrame(pixelBuffer, lastTimestamp);
		} else {
			LSOLog.w("read frame from pbo error. not ready.");
		}
	}
	/**
	 * 解析线程在此处进行
	 */
	public void start() {
		// Runs at most once, because done is set when the thread exits and is never cleared.
		if ((!running.get()) && (!done.get())) {

			running.set(true);

			dstWidth = EncodeUtil.alignTo32Round(dstWidth);
			dstHeight = EncodeUtil.alignTo32Round(dstHeight);

			int dstStride = PixelReader.getStride(dstWidth);

			// Bytes per cached output frame: the reader's row stride times the height.
			frameSize = dstStride * dstHeight;

			cache = new VideoFrameCache(dstWidth, dstHeight, frameSize);

			cache.start(); 

		 	new Thread(this).start();
		}
	}

	public void setScaleMode(int mode) {
		this.scaleMode = mode;
	}

	public void setScale(int width, int height) {
		this.scaleHeight = height;
		this.scaleWidth = width;

	}

	public void pushFrame(byte[] data, long pts) {
		
		// Blocks the decode thread while the ring is full. If running drops meanwhile and the ring
		// is still full, the frame is dropped.
		while (!ringBuffer.canWrite() && running.get()) {
			EncodeUtil.sleepMillis(10);
		}
 
		if (ringBuffer.canWrite()) {
			ringBuffer.writeFrameWithFlag(data, pts, 0);
		} 
	}
 
	public synchronized boolean fetchFrame(Bitmap dst, long timeUs) {
	
		if (cache!=null && cache.fetchFrame(dst, timeUs)) {
			return true;
		}
		return false;
	}

	public void requestStop() {
		stopRequested.set(true);
	}

	/**
	 * 设置tint颜色,如一些将图片变为背景色的处理
	 * 
	 * @param color
	 */
	public void setTint(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int alpha = Color.alpha(color);

		tintRed = (float) red / 255.0f;
		tintGreen = (float) green / 255.0f;
		tintBlue = (float) blue / 255.0f;
		tintAlpha = (float) alpha / 255.0f;
	}

	public void setPosition(int x, int y) {
		this.positionX = x;
		this.positionY = y;
	}

	public void stop() {
		// Releases the cache here only once the render thread has ended. Otherwise the thread
		// releases it on exit, after seeing running false.
		if (done.get()) {  
			if (cache!=null) {
				cache.release(); // 清理
			}
		}
		running.set(false);
	}

	public void setRotation(int angle) {
		// Based on the original angle, not cumulative. For example, base 90 plus 300 gives 390 and
		// then 30, and exactly 360 is left as it is.
		this.rotation = baseRotation; 

		this.rotation += angle;
		if (this.rotation > 360) {
			this.rotation -= 360;
		}
	}

	@Override
	public void run() {
		try {
			EglSurface dstEgl = new EglSurface();
			dstEgl.createSurface(dstWidth, dstHeight);// 建立用于生成nv12的eglsurface
			dstEgl.makeCurrent();// make this eglsurface current.

			running.set(true);

			GlViewport.setViewport(dstWidth, dstHeight);  
			GlViewport.apply();

			nv12Reader = new PixelReader(dstWidth, dstHeight);
			pixelBuffer = new byte[PixelReader.getStride(dstWidth) * dstHeight];

			int readyWidth =srcWidth;
			int readyHeight =srcHeight;

			// The fit is computed on the rotated size, so 1920x1080 at 90 degrees is treated as
			// 1080x1920.
			if (rotation == 90 || rotation == 270) {
				readyWidth = srcHeight;
				readyHeight = srcWidth;
			}

		 	FrameTransformShader focusShader = new FrameTransformShader(srcWidth,srcHeight,rotation, dstWidth, dstHeight);

			focusShader.init();

			ScaledSize scaledInfo;
			if (scaleMode == VideoScaleType.PAD) {
				scaledInfo = EncodeUtil.fitAspectSize(readyWidth, readyHeight, dstWidth, dstHeight);
			} else if (scaleMode == VideoScaleType.CROP
					|| (scaleHeight == 0 || scaleWidth == 0)) {
				scaledInfo = EncodeUtil.fitSizeKeepRatio(readyWidth, readyHeight, dstWidth, dstHeight);
			} else {
				scaledInfo = new ScaledSize(scaleWidth, scaleHeight);
			}

			focusShader.setScaledValue(scaledInfo.pointX, scaledInfo.pointY);

			if (positionX != -1 && positionY != -1) {
				// y is flipped against the output height. For example, y 100 with a height of 1280
				// gives 1180.
				focusShader.setPosition(positionX, dstHeight - positionY);
			} else {
				focusShader.setPosition(dstWidth / 2.0f, dstHeight / 2.0f);
			}

			while (running.get()) {

				if (ringBuffer.canRead()) { 
					
					FrameSlot drawBuff = ringBuffer.readSlot(); 

					focusShader.bindFrame(drawBuff.index, baseRotation);
                    
 
					if (LayerShader.bind(tintRed, tintGreen, tintBlue,tintAlpha,4)) {
		                  
						ringBuffer.releaseSlot();// 当前buff使用完 

						focusShader.draw();// 其中有glflush();
						focusShader.finishDraw(); 

						LayerShader.unbind(); //unbind.
						 
						// 读取的是上一次绘制的帧,所以用上一帧的时间戳.
						readFrame();
						// The very first readFrame after start, if it happens, uses the initial
						// timestamp of 0.
						lastTimestamp = drawBuff.timestamp;
						
					}else {
						// If binding fails, rendering ends, and with running false the cache is
						// released below.
						ringBuffer.releaseSlot();
						running.set(false);
						break;
					}
				} else if (stopRequested.get()) {
					break;//结束
				}else {
					EncodeUtil.sleepMillis(12);	
				}
				 
			}
			// running still true means the loop ended through requestStop: the last drawn frame is
			// read back and the cache is left to drain.
			if (running.get()) {
				readFrame();  
				cache.requestStop();    
			}else{
				cache.release();  
			}
			
			done.set(true);
			focusShader.release();
			dstEgl.release();
			running.set(false);
		} catch (Exception e) {
			// done is set even on failure, so start cannot relaunch and stop can release the
			// cache.
			done.set(true);
			running.set(false);
			e.printStackTrace();
			
			LSOLog.e("NV12 process run is error!!!",e);
		}
	}
}
