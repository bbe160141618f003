/*
 * Caches rendered frames for lookup by timestamp. The producer calls pushFrame into a ring buffer.
 * The thread started by start copies the first five frames into memory slots and writes the rest
 * to temp files, starting a new file once one passes 500 MB, with one CacheEntry per disk frame.
 * fetchFrame returns the first cached frame whose timestamp is greater than the requested time,
 * reading from memory or disk. It refuses times past the newest frame and anything after release.
 * requestStop lets the pipeline drain the queued input; release cancels it and schedules deletion
 * of the files.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于AE解码的cache, 根据指定的时间取出某一张图片来.
 * 
 * 前几帧放在内存中, 之后的帧写入到磁盘缓存文件中.
 * 
 */
public final class VideoFrameCache implements Runnable {

	private int frameWidth;
	private int frameHeight;
	private int frameStride;

	private AtomicBoolean started = new AtomicBoolean(false);
	private final Object lock = new Object();

	private volatile boolean finished = false;
	private Object reserveLock = new Object();
 
	/**
	 * Five preallocated slots are filled in order, and pooledCount says how many hold data.
	 */
	private ArrayList memoryFrames = new ArrayList(); 
	
	private FrameRingBuffer inputBuffer;

	/**
	 * Timestamp of the newest memory frame. Requests after it go to the disk list.
	 */
	private long lastPooledTs;

	private long lastInputUs = -1;

	/**
	 * Appended in frame order, one entry per disk frame. CacheCleanupTask walks this list.
	 */
	ArrayList diskSegments = new ArrayList();

	private int pooledCount;

	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	private AtomicBoolean finishedFlag = new AtomicBoolean(false);

	private AtomicBoolean cancelled = new AtomicBoolean(false);

	private String cachePath;
	private SegmentWriter diskCache;

	private long segmentBytes;
	/**
	 * Index in diskSegments of the first frame in the current file. A frame's offset is (list
	 * index - segmentIndex) * frameStride.
	 */
	private int segmentIndex;
	private long totalBytes = 0;

	private AtomicBoolean bitmapReady = new AtomicBoolean(false);
	private Bitmap firstFrame = null;

	private byte[] readBuffer;

	/**
	 *
	 * @param width 缓存帧宽度
	 * @param height 缓存帧高度
	 * @param stride 每帧的字节数.
	 */
	public VideoFrameCache(int width, int height, int stride) {
		this.frameWidth = width;
		this.frameHeight = height;
		this.frameStride = stride;
		
		inputBuffer = new FrameRingBuffer(stride);
		
		for (int i = 0; i < 5; i++) {
			memoryFrames.add(new FrameSlot(i, new byte[stride], (byte) 0));
		}
		// Holds one ARGB_8888 frame of width * height * 4 bytes, for example 3768320 bytes at
		// 1280x736.
		readBuffer = new byte[(width * height) << 2];
	}

	public void start() {
		if (!started.get()) {
			started.set(true);

			new Thread(this).start();
		}
	}

	public void pushFrame(byte[] frame, long pts) {
	 
		while (!inputBuffer.canWrite() && !cancelled.get()) {
			EncodeUtil.sleepMillis(10);
		}
		if (inputBuffer.canWrite()) {
			inputBuffer.writeFrame(frame, pts);
		}
	}

	/**
	 * 根据时间取出一帧: 不大于最后一个内存帧的时间时从内存读取, 否则从磁盘缓存读取.
	 * 注意: 本方法需要synchronized同步 ,可能会影响效率.
	 * 
	 * @param bitmap
	 * @param pts
	 * @return
	 */
	public synchronized boolean fetchFrame(Bitmap bitmap, long pts) {
		
		if (cancelled.get()) {
			return false;
		}
		
		// lastInputUs is the timestamp of the newest cached frame, in memory or on disk; later
		// requests are refused.
		if (pts > lastInputUs) {
			return false;
		}
 
		synchronized (reserveLock) {
 
			int index = 0;
			int found = 0;

			// Example: memory frames at 0, 40000, ..., 160000 and disk frames at 200000, 240000.
			// pts 210000 counts one disk entry no later than it and reads the entry at 240000.
			if (pts > lastPooledTs) {

				// 在磁盘中处理
				for (; index < diskSegments.size()
						&& ((CacheEntry) diskSegments.get(index)).timestamp <= pts; index++) {
					found++;
				}
				if (found < diskSegments.size()) {
					CacheEntry entry = ((CacheEntry) diskSegments.get(found));

					// Example: if a new file began at list index 100, frame 103 is read at offset
					// 3 * frameStride in that file.
					int readIndex = found - entry.segmentStart;

					int offset = readIndex * frameStride;
					
					int ret = EncodeUtil.indexOfBytes(entry.path, readBuffer, offset);

					EncodeUtil.copyBytesToBitmap(readBuffer, bitmap);
				 	// The bitmap is already overwritten when a short read returns false.
				 	if (ret != readBuffer.length) {		 
						LSOLog.e(" AE READ video frame error. ret:" + ret);
						return false;
					}

					return true;
				}

			} else {

				for (; index < memoryFrames.size()
						&& ((FrameSlot) memoryFrames.get(index)).timestamp <= pts; index++) {
					found++;
				}

				// pooledCount keeps unfilled slots, whose timestamp is still 0, from being
				// returned.
				if (found < memoryFrames.size() && found < pooledCount) {
 

			  		EncodeUtil.copyBytesToBitmap(
							((FrameSlot)memoryFrames.get(found)).data, bitmap);
				 
					return true; 
				}

			}
		}
		return false;
	}

	public Bitmap getFirstFrame() {
		if (firstFrame != null && !firstFrame.isRecycled()) {
			return firstFrame;
		}
		// Polls every 20 ms until the first frame exists or release clears started.
		while (!bitmapReady.get() && started.get()) {
			EncodeUtil.sleepMillis(20);
		}

		if (bitmapReady.get()) {
			return firstFrame;
		}
		return null;
	}

	public void requestStop() {
		stopRequested.set(true);
	}

	public void release() {
		// If the pipeline is still running, it schedules the deletion itself after seeing
		// cancelled.
		if (finishedFlag.get()) {
			scheduleCleanup();
		}

		started.set(false); 
		cancelled.set(true);

	}
 
	private void scheduleCleanup() {
		TaskExecutor.getInstance().execute(new CacheCleanupTask(this));
	}
 
	private void runPipeline() {
		cachePath = FileUtils2.newTempFilePath();
		
		diskCache = new SegmentWriter(cachePath);
		
		while (!cancelled.get()) {
			if (inputBuffer.canRead()) {
				FrameSlot pit = inputBuffer.readSlot();
				synchronized (reserveLock) {

					if (!bitmapReady.get()) {
						firstFrame = Bitmap.createBitmap(frameWidth,	frameHeight, Bitmap.Config.ARGB_8888);
						
						EncodeUtil.copyBytesToBitmap(pit.data, firstFrame);
						bitmapReady.set(true);
					}

					// 如果内存还没有存放满,
					if (pooledCount < memoryFrames.size()) {

						FrameSlot ff = (FrameSlot) memoryFrames.get(pooledCount);
					
						EncodeUtil.safeArrayCopy(pit.data, 0, ff.data, 0,frameStride); //将帧数据复制到ff.
						
						ff.timestamp = pit.timestamp;

						lastPooledTs = pit.timestamp;
						lastInputUs = pit.timestamp;

						pooledCount++;
					} else {
						// 每个缓存文件最多写500M, 超过后换一个新文件.
						final long MAX_SEGMENT_BYTES = 500 * 1024 * 1024;

						// The size is checked before writing, so a file can exceed the limit by
						// one frame.
						if (segmentBytes > MAX_SEGMENT_BYTES) {
							cachePath = FileUtils2.newTempFilePath();
							diskCache = new SegmentWriter(cachePath);
							segmentBytes = 0;
							// The new file's first entry will sit at the current list size.
							segmentIndex = diskSegments.size();
						}
						lastInputUs = pit.timestamp;

						diskCache.write(pit.data);
						
						CacheEntry seg = new CacheEntry(cachePath, pit.timestamp, segmentIndex);
						segmentBytes += frameStride;
						totalBytes += frameStride;
						diskSegments.add(seg);
					}
				}
				inputBuffer.releaseSlot();
			} else {
				// Checked only when the input is empty, so every queued frame is cached before
				// stopping.
				if (stopRequested.get()) {
					break;
				}
				EncodeUtil.sleepMillis(2);
			}
		}
		if (stopRequested.get()) {

			if (inputBuffer != null) {
				inputBuffer.clear();
				inputBuffer = null;
			}
		}

		// Reached after release during the run, so the files written so far are deleted.
		if (cancelled.get()) {
			scheduleCleanup();
		}
		finishedFlag.set(true);
		
		synchronized (lock) {
			finished = true;
			lock.notify();
		}
	}

	@Override
	public void run() {
		try {
			runPipeline();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
