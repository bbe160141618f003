/*
 * Decodes a video file on its own thread and passes the frames to an Nv12FrameRenderer, which
 * renders and caches them so callers can fetch a bitmap by timestamp. The calls must come in
 * order: prepare creates the decoder, initRenderer creates and starts the renderer, and start
 * launches decodeLoop, which does nothing if there is no renderer. decodeLoop skips frames whose
 * pts is not after the last one pushed, stops past rangeEndUs and thins out frames closer together
 * than frameIntervalUs. fetchFrame first maps the requested time into the playback duration,
 * wrapping it when wrapPlayback is set.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于AE解码的,只不过lsv解码的流程.
 * 
 */
public final class AeVideoDecoder implements Runnable {

	private LsvDecoder decoder;

	private AtomicBoolean decoding = new AtomicBoolean(false);
	private AtomicBoolean finished = new AtomicBoolean(false);
	private final Object lock = new Object();

	private BoxMediaInfo videoInfo;

	private byte[] frameBuffer = null;

	private int rotation;

	private Nv12FrameRenderer renderer;  

	private String sourcePath;

	private int videoWidth; 
	private int videoHeight;
	/**
	 * The default is 40000 µs, one frame at 25 fps.
	 */
	private long frameIntervalUs = 1000000 / 25;

	private AtomicBoolean poolFinished = new AtomicBoolean(false);

	private boolean wrapPlayback = true;
	private long rangeStartUs = 0;

	private long rangeEndUs = Long.MAX_VALUE;
	/**
	 * Holds the pts of the last frame pushed, or -1 before any. Once decoding finishes it also
	 * serves as the playback duration.
	 */
	private long lastDecodedUs = -1;

	private volatile boolean poolDone = false;	 
	

	public AeVideoDecoder(BoxMediaInfo info, String path) {

		this.videoWidth = info.vWidth;
		this.videoHeight = info.vHeight;
		this.rotation = (int)info.vRotateAngle; 
		
		this.videoInfo = info;
		
		// One NV12 frame is full-size luma plus half as much chroma. For example, 1280x720 gives
		// 1382400 bytes.
		this.frameBuffer = EncodeUtil.allocByteArray(videoWidth * videoHeight * 3 / 2);
		
		this.sourcePath = path;

	}
 
	public boolean prepare() { 
		// The last argument is true when the media info has no pixel format.
		decoder = new LsvDecoder(sourcePath, videoWidth, videoHeight,(videoInfo.vPixelFmt == null));  
		return true;
	}
 
	public void initRenderer(int vw, int vh) {

		if (renderer == null) {
			renderer = new Nv12FrameRenderer(videoWidth, videoHeight, rotation, vw, vh);
			renderer.start();
		}
	}
	
	public void setFrameInterval(long intervalUs) {
		this.frameIntervalUs = intervalUs;
	}

	public void setRange(long startUs, long endUs) {
		this.rangeStartUs = startUs;
		this.rangeEndUs = endUs;
		// Before prepare only the fields are stored. decodeLoop still stops at rangeEndUs.
		if (decoder != null) {
			decoder.setRange(startUs, endUs);
		}
	}

	public void setWrapPlayback(boolean wrap) {
		this.wrapPlayback = wrap;
	}

	public synchronized boolean fetchFrame(Bitmap dst, long timeUs) {
		if (renderer != null) {
			long duration = getPlaybackDurationUs();
			if (timeUs > duration) {
				if (!wrapPlayback) {
					return false;
				}
				// A duration of 0 or negative is possible while lastDecodedUs is still -1 or 0;
				// the time then falls back to 0.
				while (duration > 0 && timeUs > duration) {
					timeUs -= duration;
				}
				if (timeUs < 0 || duration <= 0) {
					timeUs = 0;
				}
			}
			return renderer.fetchFrame(dst, timeUs);
		}
		return false;
	}

	public synchronized boolean isBeyondDuration(long timeUs) {
		long duration = getPlaybackDurationUs();
		// Can be true only when wrapping is off.
		return (!wrapPlayback) && (timeUs > duration);
	}

	public void start() {
		// Once a decode pass has finished, start does nothing, so the decoder cannot be restarted.
		if (!decoding.get() && !poolFinished.get()) {
			if (renderer != null) {
				decoding.set(true);
				
			 	new Thread(this).start();
			}
		}
	}

	public void stop() {
		finished.set(true);
		decoding.set(false);
		if (renderer != null) {
			renderer.stop();
		}
		frameBuffer = null;
	}

	public void setScale(int dstWidth, int dstHeight) {
		if (renderer != null) {
			renderer.setScale(dstWidth, dstHeight);
		}
	}

	public void setScaleMode(int scaleType) {
		if (renderer != null) {
			renderer.setScaleMode(scaleType);
		}
	}

	public void adjustRotation(int rotation) {
		if (renderer != null) {
			renderer.setRotation(rotation);
		}
	}

	public void setRotation(int rotation) {
		if (renderer != null) {
			renderer.setRotation(rotation);
		}
	}

	public void setTint(int color) {
		if (renderer != null) {
			renderer.setTint(color); 
		}
	}

	public void setPosition(int x, int y) {
		if (renderer != null) {
			renderer.setPosition(x, y);
		}
	}

	private void decodeLoop() {
		poolFinished.set(false);
		decoder.prepare(frameBuffer);		
		 
		while (decoding.get()) {
			if (decoder.isEnd()) {
				break;
			}

			long pts = decoder.decodeFrame(frameBuffer);
			if (pts <= lastDecodedUs) {
				continue;
			}
			if (pts > rangeEndUs) {
				break;
			}
			// Thinning example: with a 40000 µs interval and a last pts of 1000000, a frame at
			// 1033000 is dropped and one at 1040000 is pushed.
			if (lastDecodedUs < 0 || pts >= lastDecodedUs + frameIntervalUs) {
				renderer.pushFrame(frameBuffer, pts); 
				lastDecodedUs = pts;
			} 
		}
		decoder.release();
		// If decoding is still true, the loop ended on its own (end of input or range), so the
		// renderer is asked to drain its queued frames. If it is false, stop() was called, and the
		// renderer is stopped at once.
		if (decoding.get()) {
			renderer.requestStop();
		} else {
			renderer.stop();
		}
		poolFinished.set(true);
		decoding.set(false);
		
		LSOLog.d("AE video framePool is finish...");

		synchronized (lock) {
			poolDone = true;
			lock.notify();
		}
	}

	private long getPlaybackDurationUs() {	 
		// Until decoding ends, the duration comes from the media info rather than from the frames
		// actually decoded.
		if (poolFinished.get()) {
			return lastDecodedUs;
		}
		return this.videoInfo.getDurationUs();	
	}

	public Bitmap getCurrentFrame(){
		
		// May block inside getFirstFrame until the cache holds its first frame.
		if (renderer!=null && renderer.cache!=null) {
			return renderer.cache.getFirstFrame();
		} 
		return null;
	}
	
	@Override
	public void run() {
		try {
			decodeLoop();
		} catch (Exception e) {
			e.printStackTrace();
			LSOLog.e("AE Decoder error",e);
		}
	}
}
