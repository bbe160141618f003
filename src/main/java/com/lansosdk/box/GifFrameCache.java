/*
 * Decodes a GIF on its own thread through GifDecoder, writes each frame's pixels to a temporary
 * file, and records the file path with its pts in frames. start launches that thread and blocks
 * until the decoder first signals on waitLock. readFrame then maps a pts to a frame file, polling
 * while decoding continues, and reads that file into the caller's buffer. stop clears the decoding
 * flag and waits for the decoder's final signal, after which the frame files are deleted on
 * TaskExecutor. framesLock guards the list and lastPtsUs together, and the two atomic flags tell
 * readers whether more frames can still arrive.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.model.AeTextDocument;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GIF图片缓存器,
 * 把GIF图片转换为图片，串行读取图片.
 */
final public class GifFrameCache implements Runnable{

	private String gifPath; // 资源放置路径,
	private int width;
	private int height;
	private int[] pixelBuffer;

	/**
	 * Matching tolerance, in microseconds, when a frame's pts is compared with a requested time.
	 */
	private long frameInst; // GIF两帧间的实际时间差
	/**
	 * -1 until the first frame is stored; it only grows, since frames whose pts is not above it
	 * are dropped.
	 */
	private volatile long lastPtsUs = -1; // 最后一个PTS.

	// 帧缓存
	List frames = new ArrayList();
	Object framesLock = new Object();

	// 解码状态锁
	private AtomicBoolean decoding = new AtomicBoolean(false);
	private AtomicBoolean decodeFinished = new AtomicBoolean(false);

	public GifFrameCache(String path, int gifWidth, int gifHeight, long frameInst) {
		width = gifWidth;
		height = gifHeight;
		gifPath = path;
		this.frameInst = frameInst;
	}

	private final Object waitLock = new Object();
	private volatile boolean frameReady = false;

	/**
	 * 根据输入的timeUs,从缓存中获取帧文件路径
	 */
	private String getFramePath(long timeUs) {

		synchronized (framesLock) {
			// Fast path only for times strictly before the last decoded pts. Example with frames
			// at 0, 100000 and 200000 us and frameInst 100000: a request for 150000 skips 0
			// (150000 apart) and returns the 100000 frame (50000 apart).
			if (frames != null && lastPtsUs > timeUs) {
				for (int i = 0; i < frames.size(); i++) {
					FrameData2 data = (FrameData2) frames.get(i);
					if (data.timeUs > timeUs || EncodeUtil.absLong(data.timeUs - timeUs) < frameInst) {
						return data.filePath;
					}
				}
			}
		}

		// 若已经缓存完成,则直接从缓存中取
		if (decodeFinished.get()) {
			return (findNearestFrame(timeUs));
		}

		// 帧等待
		while (!decodeFinished.get() && decoding.get()) {
			synchronized (framesLock) {
				if (frames != null && lastPtsUs >= timeUs) { // 指定时间点已经缓存
					for (int i = 0; i < frames.size(); i++) {
						FrameData2 data = (FrameData2) frames.get(i);
						if (data != null) {
							if (data.timeUs > timeUs || EncodeUtil.absLong(data.timeUs - timeUs) <= frameInst) {
								return data.filePath;
							}
						}
					}
				}
			}
			EncodeUtil.sleepMillis(10);
		}

		// 解码完成 查询最近一帧
		if (decodeFinished.get()) {
			return findNearestFrame(timeUs);
		} else { // 解码错误
			LSOLog.e("get frame error . error code G12845 lastPtsUs:"+lastPtsUs+" + "+timeUs+ decodeFinished.get());
			return null;
		}
	}
	/**
	 * 找到最近的一帧;
	 * 若timeUs大于lastPtsUs, 则返回最后一帧.
	 */
	private String findNearestFrame(long timeUs) {
		for (int i = 0; i < frames.size(); i++) {
			FrameData2 data = (FrameData2) frames.get(i);
			if (EncodeUtil.absLong(data.timeUs - timeUs) <= frameInst) {
				return data.filePath;
			}
		}

		// A time past the last pts maps to the last frame; a time inside the range with no frame
		// within frameInst gives null.
		if (timeUs > lastPtsUs) { // 返回最后一帧 文件路径
			return ((FrameData2) frames.get(frames.size() - 1)).filePath;
		}
		return null;
	}

	/**
	 * GIF解码,并写入本地文件,filepath存入缓存
	 */
	private void decodeGif() {

		// Decodes at most 5 frames before signalling, so start can return while the rest decode.
		long data = GifDecoder.decoderInit(gifPath);
		pixelBuffer = new int[width * height];
		decoding.set(true);

		// 多次尝试
		int tryCount = 0;
		while (tryCount < 5) {
			// Only non-negative pts that move forward are stored; a negative result just counts as
			// one more attempt in this loop.
			long timeUs = GifDecoder.decoderFrame(data, -1, pixelBuffer);

			if (timeUs >= 0 && timeUs > lastPtsUs) {

				final String tmpFile = FileUtils2.newTempFilePath(); // 生成本写入临时持久化文件路径
				FileUtils2.writePixelsToFile(tmpFile, pixelBuffer);

				synchronized (framesLock) {
					if (frames != null) {
						frames.add(new FrameData2(tmpFile, timeUs));
					}
					lastPtsUs = timeUs;
				}
			}

			// 若后续无帧,直接退出
			if (GifDecoder.decoderIsEnd(data)) {
				break;
			}
			tryCount++;
		}

		synchronized (waitLock) {
			frameReady = true;
			waitLock.notify();
		}

		// 未解码完成 则继续
		while (!GifDecoder.decoderIsEnd(data) && decoding.get()) {
			long timeUs = GifDecoder.decoderFrame(data, -1, pixelBuffer);
			if (timeUs >= 0 && timeUs > lastPtsUs) {

				final String tmpFile = FileUtils2.newTempFilePath(); // 生成本写入临时持久化文件路径

				FileUtils2.writePixelsToFile(tmpFile, pixelBuffer);
				synchronized (framesLock) {
					if (frames != null) {
						frames.add(new FrameData2(tmpFile, timeUs));
					}
					lastPtsUs = timeUs;
				}
			} else if (timeUs < 0) {
				LSOLog.e("gif file decoder error decode finish.");
				break; // 非预期错误,则退出
			}
		}
		// A GIF whose last pts is 0 gets 1000000/25 = 40000 us, so it still covers a nonzero span
		// for readFrame.
		if (lastPtsUs == 0)
			lastPtsUs = 1000000 / 25;
		
		LSOLog.d("before gif is finish . last pts us:"+lastPtsUs);
		
		GifDecoder.decoderRelease(data);
		decodeFinished.set(true);

		// 若被手动停止, 则异步释放缓存
		if (!decoding.get()) {
			synchronized (framesLock) {
				if (frames != null) {
					TaskExecutor.getInstance().execute(new GifCacheReleaser(this));
				}
			}
		}

		// This second signal wakes stop, which waits after resetting frameReady.
		decoding.set(false);
		synchronized (waitLock) {
			frameReady = true;
			waitLock.notify();
		}
	}
	/**
	 * 异步释放缓存
	 */
	private void scheduleRelease() {
		// Runs from stop when no decode is active, and from finalize.
		if (frames != null) {
			TaskExecutor.getInstance().execute(new GifCacheClearer(this));
		}
	}

	/**
	 * 等待解码GIF的线程发出信号.
	 */
	private boolean waitForSignal() {
		// Returns once the decoder has signalled; an interrupt just returns the current flag.
		synchronized (waitLock) {
			try {
				while (!frameReady) {
					waitLock.wait();
				}
			} catch (InterruptedException e) {

			}
			return frameReady;
		}
	}
	/*
	 * GIF解码到的最后一帧的pts(微秒)
	 */
	public long getLastPtsUs() {
		return lastPtsUs;
	}
	/**
	 * 读取指定pts的一帧GIF图片到dataBuf,
	 * @param dataBuf byte
	 * @param pts  需要读取的时刻
	 * @return bool
	 */
	public boolean readFrame(byte[] dataBuf, long pts) {
		
		String filePath = null;
		// Example: with lastPtsUs at 2000000, a request for 5000000 reads the frame at 2000000.
		long newpos = pts > lastPtsUs ? lastPtsUs : pts; //若要读取的PTS,大于GIF解码的最大值,则读取最后一帧
		
		// Retries every 13 ms until a path is found; it stops without one only when decoding has
		// finished and the time is at or past the last pts.
		while (true) {
			filePath = getFramePath(newpos);
			if (filePath != null) {
				break;
			}
			if (decodeFinished.get()) { // 解码完成 未发现则退出
				if (frames != null && newpos >= lastPtsUs) {
					break;
				}
			}
			EncodeUtil.sleepMillis(13); // 等待1帧
		}
		
		if (filePath != null) {
			try {
				InputStream is = new BufferedInputStream(new FileInputStream(filePath));
				// A single read from the start of the file fills dataBuf; the caller sizes the
				// buffer.
				is.read(dataBuf); // 读数据
				FileUtils2.closeQuietly(is);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * 解码是否完成
	 * 
	 * @return  bool
	 */
	public boolean isFinished() {
		return decodeFinished.get();
	}

	/**
	 * 该方法用来开启GIF生成图片的线程.
	 */
    public void start() {
		// A second start while decoding is ignored.
		if (decoding.get()) { // 解码已经开始
			return;
		}
		decoding.set(true);
		decodeFinished.set(false);
		// Clearing frameReady makes waitForSignal wait for this run's signal rather than an
		// earlier one.
		frameReady = false;
		
	    Thread tr=new Thread(this);
	    tr.start();
	    
		waitForSignal();     //wait until the thread releases the signal first time
	}
	
    
	/**
	 * 手动停止缓存时调用.
	 */
	public void stop() {
		synchronized (waitLock) {
			frameReady = false;
		}
		// Clearing decoding ends the decoder loop, which then schedules file deletion itself; when
		// no decode is running, the deletion is scheduled here.
		if (decoding.get()) {
			decoding.set(false);
			waitForSignal();
		} else {
			scheduleRelease();
		}
	}
	/**
	 * 释放图片缓存.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		scheduleRelease();
	}
 
	/**
	 * 底层GIF图片解析用,子线程中执行的代码.
	 */
	@Override
	public void run() {
		try{
			decodeGif();
		}catch (Exception e) {
			e.printStackTrace();
			// On failure the cache is marked finished and the waiters are woken, so start and stop
			// do not block.
			decodeFinished.set(true);
			decoding.set(false);
			synchronized (waitLock) {
				frameReady = true;
				waitLock.notify();
			}
		}
	}

}
