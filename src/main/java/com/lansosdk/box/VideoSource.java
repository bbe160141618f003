/*
 * Wraps one video file so that frames can be read by timestamp. prepare probes the file and picks
 * one of two decoders; it returns false for clips of 15 seconds or more, or when neither path is
 * supported. start then builds the chosen decoder, readFrame delegates to whichever one exists,
 * and release frees both. After start, getWidth, getHeight and getRotation reflect the fast
 * decoder when it is the one in use.
 */
package com.lansosdk.box;

/**
 * 视频输入,用于读取视频编辑的数据
 * 
 */
public final class VideoSource extends TaggedResource{

	private SliceCompressor fastDecoder;
	private PreviewFrameExtractor commonDecoder;
	private int width;
	private int height;

	private int displayWidth;
	private int displayHeight;
	private int rotation;

	private long duration;
	private String path;
	private boolean useCommon = true;
	private BoxMediaInfo probe;

	public VideoSource(long durationUs, String path) {
		this.duration = durationUs;
		this.path = path;
	}

	/**
	 * Only returns the source path; the decoders are freed in release.
	 */
	public final String releaseResources() {
		return path;
	}

	/**
	 * The common decoder takes precedence. The method returns 0 if start has not created a decoder
	 * yet.
	 */
	public final synchronized int readFrame(byte[] output, long timeUs) {
		if (commonDecoder != null) {
			return commonDecoder.extractFrame(output, timeUs);
		}
		else if (fastDecoder != null) {
			return fastDecoder.readFrameAt(output, timeUs);
		}
		else {
			return 0;
		}
	}

	/**
	 * Requires a successful prepare, because both decoders are built from the probe it creates.
	 */
	public final void start(EglCore sharedEgl, ProgressCancelCheck check) throws Exception {
		if (useCommon) {
			commonDecoder = new PreviewFrameExtractor(probe, duration);
			commonDecoder.setProgressListener(check);
			commonDecoder.extractFrames();
		} else {
			fastDecoder = new SliceCompressor(probe, duration);
			fastDecoder.setProgressListener(check);
			fastDecoder.compress(sharedEgl);
		}
	}

	public final boolean prepare() {
		probe = new BoxMediaInfo(path);
		if (!probe.prepare()) return false;

		width = probe.vWidth;
		height = probe.vHeight;
		displayWidth = probe.getWidth();
		displayHeight = probe.getHeight();
		rotation = (int) probe.vRotateAngle;

		// The estimate scales with duration. For example, 10 s at 640x480 gives 10,000,000/400,000
		// = 25, then 25*640*480*3/2 = 11,520,000.
		int wantMemory = (int) (duration / (100000 * 4L)) * probe.vWidth * probe.vHeight * 3 / 2;
		boolean hasMemory = EncodeUtil.hasFreeMemory(wantMemory);

		if (duration < 15*1000000) {
			if (probe.vPixelFmt != null && hasMemory) {
				long handle = LayerShader.fox1(path);
				boolean succ = handle != 0;
				if (succ) {
					LayerShader.fox3(handle);
				}
				// The common decoder is chosen only when fox1 returns a nonzero handle, and not
				// when the frame area exceeds 921600 with a duration of 5 s or more; otherwise
				// control falls through to the slice check.
				if (succ && !(probe.vWidth*probe.vHeight > 921600 && duration >= 5*1000000)) {
					useCommon = true;
					LSOLog.d(" check slice:: use common before.");
					return true;
				}
			}
			SliceChecker checker = new SliceChecker(probe.filePath);
			if (checker.check()) {
				checker.release();
				LSOLog.d(" check slice:: use fast before");
				useCommon = false;
				return true;
			} else {
				return false;//doesn't support
			}
		} else {
			return false;//doesn't supported,over 15s
		}
	}

	public final int getWidth() {
		if (fastDecoder != null) return fastDecoder.getScaledWidth();
		else return width;
	}

	public final int getHeight() {
		if (fastDecoder != null) return fastDecoder.getScaledHeight();
		else return height;
	}

	public final int getRotation() {
		// Reports 0 when the fast decoder is used, and the probed rotation otherwise.
		if (fastDecoder != null) return 0;
		else return rotation;
	}

	@Override
	public final void release() {
		if (commonDecoder != null) {
			commonDecoder.release();
			commonDecoder = null;
		}
		if (fastDecoder != null) {
			fastDecoder.release();
			fastDecoder = null;
		}
	}

	@Override
	public final void setTag(String tag) {
		this.tag = tag;
		// A tag set before start is not forwarded, since both decoders are still null then.
		if (commonDecoder != null) {
			commonDecoder.setTag(tag);
		} else if (fastDecoder != null) {
			fastDecoder.setTag(tag);
		}
	}
}
