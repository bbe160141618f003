/*
 * Decodes the slice of a file from startTime to endTime into a caller's byte buffer. Each frame's
 * time is returned as offset plus its distance past startTime, so times keep growing across loops.
 * seekAndDecode() lands on the first frame at or after startTime. It uses the SliceChecker when
 * fast seek applies and the checker is ready; otherwise it drops the checker for good and reads
 * through a handle from LayerShader.fox1. readNextFrame() then reads sequentially from whichever
 * source is active. When the source ends or a frame comes within 15000 of endTime, looping grows
 * offset and seeks again; without looping, endReached is set and -1 is returned.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

public final class SliceDecoder {
	private long handle = 0L;
	private String path;
	private boolean looping;
	private long startTime = 0L;
	private long endTime = -1L;
	private long offset = 0L;
	private boolean needsSeek = false;
	private boolean endReached;
	private SliceChecker fastDecoder = null;
	private boolean fastSeekEnabled = false;
	private int width;
	private int height;

	/**
	 * Static and shared by all instances. While it is true, both checker branches in
	 * seekAndDecode() are skipped and the handle path runs.
	 */
	public static boolean disableFastSeek;

	public SliceDecoder(String path, int screenWidth, int screenHeight,
			boolean fastSeek) {
		this.path = path;
		this.looping = false;
		this.endReached = false;
		this.fastSeekEnabled = fastSeek;
		this.fastDecoder = new SliceChecker(path);
		this.width = screenWidth;
		this.height = screenHeight;
	}

	/**
	 * The result is twice the number of whole 20000-long steps from startPts to currentPts, with a
	 * floor of 20. For example, 0 and 500000 give 25<<1 = 50, and a currentPts below startPts
	 * gives a negative count and so 20.
	 */
	private static int computeSkipCount(long startPts, long currentPts) {
		int i = (int) ((currentPts - startPts) / 20000L) << 1;

		if (i < 20)
			i = 20;
		return i;
	}

	public final long seekAndDecode(byte[] buffer) {
		int i = 0;

		// On this path the reads stop at the first frame at or after startTime, at the checker's
		// end, or at a frame within 15000 of endTime, with at most skipCount+1 reads. If the
		// checker is not ready or the result is negative, i becomes 1, so the large-frame branch
		// is skipped and the handle path runs.
		if (this.fastSeekEnabled && (!disableFastSeek)) // 快速定位状态且未禁止快速定位时,
		{
			long pts=-1;
			
			if(this.hasFastDecoder()){
				
				if(this.needsSeek){					
					// needsSeek is consumed here. The first call after setRange() passes
					// startTime, and later calls pass 0.
					pts=this.fastDecoder.grabFrame(this.startTime, buffer);
					needsSeek=false;
				}
				else{				
					pts=this.fastDecoder.grabFrame(0, buffer);
				}
				
				int skipCount=computeSkipCount(this.startTime, pts);
				
				for (int j = 0; j <= skipCount; j++) {
					pts = this.fastDecoder.grabFrame(-1L, buffer);
					
					if ((pts >= this.startTime) || (this.fastDecoder.isEnd()))
						break;

					if ((this.endTime <= 0L)
							|| (EncodeUtil.absLong(this.endTime - pts) >= 15000L)) {
						continue;
					} else {
						break;
					}
				}
				// For example, offset 0, startTime 1000000 and a landed pts of 1020000 return
				// 20000.
				long delta = pts - this.startTime;
				LSOLog.d("FFDecoder4 use fast before....."+pts);
				long result = this.offset + delta;
				if (result >= 0L)
					return result;
			}
			i=1;
		}
		
		// Frames larger than 921600 pixels use the checker even without fastSeekEnabled. 1920x1080
		// (2073600) qualifies, 1280x720 (921600) does not. This loop has no read cap.
		if(!disableFastSeek && (i==0) && (width*height > 921600))
		{
			long pts=-1;
			if(hasFastDecoder()){
				if(needsSeek){
					pts=this.fastDecoder.grabFrame(this.startTime, buffer);
					needsSeek=false;
				}
				else{
					pts=fastDecoder.grabFrame(0, buffer);
				}
				
				do{
					pts=this.fastDecoder.grabFrame(-1L, buffer);	
					if(pts >= this.startTime || this.fastDecoder.isEnd()){
						break;
					}
					if((this.endTime > 0L) && EncodeUtil.absLong(this.endTime - pts) < 15000L){
						break;
					}
				}while(true);
				
				long delta = pts - this.startTime;
				LSOLog.d("FFDecoder4 use fast before....."+pts);
				return this.offset + delta;
			}
		}

		// From here fastDecoder is null for the rest of this object's life, so hasFastDecoder()
		// stays false and readNextFrame() always uses the handle.
		if (this.fastDecoder != null) {
			this.fastDecoder.release();
		}
		this.fastDecoder = null;

		// Any previous handle goes to LayerShader.fox3 before a new one is obtained from path, so
		// each seek on this path restarts from a fresh handle.
		if (this.handle != 0L) {
			LayerShader.fox3(this.handle);
			this.handle = 0L;
		}
		this.handle = LayerShader.fox1(this.path);

		long pts;
		if (this.needsSeek) {
			pts = FrameDecoder.readFrame(this.handle, this.startTime,
					buffer);
			this.needsSeek = false;
		} else {
			pts = FrameDecoder.readFrame(this.handle, 0L, buffer);
		}
		int skipCount = computeSkipCount(this.startTime, pts);

		for (int n = 0; n <= skipCount; n++) { // 从0到skipCount,所以有(skipCount+1)帧
			pts = FrameDecoder.readFrame(this.handle, -1L, buffer);

			if ((pts >= this.startTime)
					|| (LayerShader.fox4(this.handle)))
				break;
			if ((this.endTime <= 0L)
					|| (EncodeUtil.absLong(this.endTime - pts) >= 15000L))
				continue;
			break;
		}
		long delta = pts - this.startTime;
		LSOLog.d("FFDecoder4 use common before....."+pts);
		return this.offset + delta;
	}

	/**
	 * Long.MAX_VALUE as end means no end, so endTime becomes -1. Every endTime test in this class
	 * treats values <= 0 as unset.
	 */
	public final void setRange(long start, long end) {
		this.needsSeek = true;
		this.startTime = start;
		if (end == 9223372036854775807L)
			this.endTime = -1L;
		else
			this.endTime = end;
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
	}

	public final boolean isEndReached() {
		return this.endReached;
	}

	public final long readNextFrame(byte[] buffer) {
		// Even before the checker ends, a frame close to endTime ends the slice. For example,
		// endTime 5000000 and pts 4990000 differ by 10000, which is under 15000.
		if (hasFastDecoder()){
			// 快速解码.
			long pts = this.fastDecoder.grabFrame(-1L, buffer);
			if (!this.fastDecoder.isEnd())
			{
				if ((this.endTime <= 0L)
						|| (EncodeUtil.absLong(this.endTime - pts) >= 15000L)) {

					long delta = pts - this.startTime;

					return this.offset + delta;
				}
			}

			if (this.looping) {
				// offset grows by how far the last frame got past startTime, so times after the
				// restart continue from there. For example, startTime 1000000 and a last pts of
				// 4990000 add 3990000.
				this.offset += pts - this.startTime;
				this.needsSeek = true;
				return seekAndDecode(buffer);
			}
			this.endReached = true;
			return -1L;//结束了
		}
		/*
		 * 正常解码.
		 */
		if (this.handle != 0L) {
			long pts = FrameDecoder.readFrame(this.handle, -1L, buffer);

			if ((LayerShader.fox4(this.handle))
					|| ((this.endTime > 0L) && (EncodeUtil.absLong(this.endTime
							- pts) < 15000L))) {

				if (this.looping) {
					this.offset += pts - this.startTime;
					this.needsSeek = true;
					return seekAndDecode(buffer);
				}
				this.endReached = true;
				return -1L;
			}
			long delta = pts - this.startTime;

			return this.offset + delta;
		}

		// Reached when the checker is not ready and no handle has been obtained yet. It returns 0,
		// not -1, and endReached stays false.
		LSOLog.e("slice next before is error.  20511");
		return 0L;
	}

	public final void release() {
		// Both sources are released and cleared, so a repeat call does nothing.
		if (this.fastDecoder != null) {
			this.fastDecoder.release();
			this.fastDecoder = null;
		}

		if (this.handle != 0L) {
			LayerShader.fox3(this.handle);
			this.handle = 0L;
		}
	}

	private boolean hasFastDecoder() {
		return (this.fastDecoder != null) && (this.fastDecoder.isReady());
	}

	static
	{
		disableFastSeek = false;
	}
}
