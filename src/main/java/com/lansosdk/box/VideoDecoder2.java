// Device stand-in: the hardware decoder that renders a file's frames onto a Surface cannot run
// here, since nothing can be drawn onto the Surface. It keeps the decoder's clock instead: frames
// are stepped one frame interval at a time over the video's real frame rate and duration, read
// with ffprobe, honouring the start time, seeks, loops and repeat ranges.
package com.lansosdk.box;

import android.view.Surface;

import java.util.ArrayList;

/**
 * Decodes a video onto a Surface, one frame per {@link #decodeFrame()}.
 */
public class VideoDecoder2 {
	private final Surface surface;
	private final BoxMediaInfo info;
	private final ArrayList<long[]> repeatRanges = new ArrayList<>();
	private long frameIntervalUs = 40000;
	private long durationUs;
	private long startTimeUs = 0;
	private long positionUs = -1;
	private boolean looping = false;
	private boolean prepared = false;
	private boolean started = false;
	private boolean end = false;

	public VideoDecoder2(Surface surface, String path) {
		this.surface = surface;
		this.info = new BoxMediaInfo(path);
	}

	/** Reads the file; false when it has no video. */
	public boolean prepare() {
		prepared = surface != null && info.prepare() && info.hasVideo();
		if (prepared) {
			durationUs = info.getDurationUs();
			if (info.vFrameRate > 0) {
				frameIntervalUs = (long) (1000000 / info.vFrameRate);
			}
		}
		return prepared;
	}

	/** Plays [startUs, endUs) loopCount more times before going on. */
	public void addRepeatRange(long startUs, long endUs, int loopCount) {
		if (endUs > startUs && loopCount > 0) {
			repeatRanges.add(new long[] {startUs, endUs, loopCount});
		}
	}

	public void setStartTimeUs(long timeUs) {
		startTimeUs = Math.max(0, timeUs);
	}

	public void setLooping(boolean loop) {
		looping = loop;
	}

	public void start() {
		started = prepared;
		positionUs = -1;
	}

	public boolean isReady() {
		return started;
	}

	/** Decodes the next frame; false at the end of the video. */
	public boolean decodeFrame() {
		if (!started || end) {
			return false;
		}
		long next = positionUs < 0 ? startTimeUs : positionUs + frameIntervalUs;
		for (long[] range : repeatRanges) {
			if (range[2] > 0 && next >= range[1] && positionUs < range[1]) {
				range[2]--;
				next = range[0];
			}
		}
		if (next >= durationUs) {
			if (!looping) {
				end = true;
				return false;
			}
			next = 0;
		}
		positionUs = next;
		return true;
	}

	/** Time of the frame decoded last, in microseconds, or -1 before the first. */
	public long getFrameTimeUs() {
		return positionUs;
	}

	public boolean isEnd() {
		return end;
	}

	/**
	 * Whether a decoded frame still waits to be taken. Each frame here is decoded by its own call
	 * to decodeFrame, so none waits.
	 */
	public boolean hasNextFrame() {
		return false;
	}

	/** The next decode starts at timeUs. */
	public void seekTo(long timeUs) {
		positionUs = Math.max(0, timeUs) - frameIntervalUs;
		end = false;
	}

	public void release() {
		started = false;
		end = true;
	}
}
