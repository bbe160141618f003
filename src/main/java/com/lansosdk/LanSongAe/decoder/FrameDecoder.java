// Device stand-in: the engine's native software decoder is replaced by Debian's ffmpeg. A file is
// decoded to raw frames through a pipe (NV21 or RGBA, chosen by the buffer the caller reads into),
// both for the handle functions of the native library and for a decoder object that a layer polls.
package com.lansosdk.LanSongAe.decoder;

import com.lansosdk.box.BoxMediaInfo;
import com.lansosdk.box.FrameSlot;
import com.lansosdk.box.LSOLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Decodes the video of a file to raw frames.
 */
public class FrameDecoder {

	/** One ffmpeg decode of a file from a start time, read a frame at a time. */
	private static final class Stream {
		final BoxMediaInfo info;
		final String pixFmt;
		final int width;
		final int height;
		final int frameSize;
		final String crop;
		Process process;
		DataInputStream in;
		long startUs;
		long index;
		boolean end;

		Stream(BoxMediaInfo info, String pixFmt, int width, int height, String crop) {
			this.info = info;
			this.pixFmt = pixFmt;
			this.width = width;
			this.height = height;
			this.crop = crop;
			// NV21 takes 12 bits per pixel: 1280x720 gives 1382400 bytes, RGBA 3686400.
			this.frameSize = "rgba".equals(pixFmt) ? width * height * 4 : width * height * 3 / 2;
		}

		void open(long fromUs) {
			// Any running process is killed first, so a seek never leaves two decodes open.
			close();
			startUs = Math.max(0, fromUs);
			index = 0;
			end = false;
			List<String> cmd = new ArrayList<>();
			cmd.add("ffmpeg");
			cmd.add("-v");
			cmd.add("error");
			cmd.add("-nostdin");
			// -ss goes before -i so the input is seeked; e.g. 2500000 us becomes "2.5". It is left
			// out at 0.
			if (startUs > 0) {
				cmd.add("-ss");
				cmd.add(String.valueOf(startUs / 1e6));
			}
			// Frames come out in stored orientation; rotation is left to whoever draws them.
			cmd.add("-noautorotate");
			cmd.add("-i");
			cmd.add(info.filePath);
			cmd.add("-an");
			if (crop != null) {
				cmd.add("-vf");
				cmd.add(crop);
			}
			cmd.add("-f");
			cmd.add("rawvideo");
			cmd.add("-pix_fmt");
			cmd.add(pixFmt);
			cmd.add("-");
			try {
				// stderr is discarded so a full error pipe can't stall the decode.
				process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
				in = new DataInputStream(process.getInputStream());
			} catch (IOException e) {
				LSOLog.e("FrameDecoder open error: " + e);
				end = true;
			}
		}

		/** Reads the next frame into buf; returns its time in microseconds, or -1 at the end. */
		long read(byte[] buf) {
			if (end || in == null) {
				end = true;
				return -1;
			}
			try {
				// A smaller buffer gets the frame's first bytes; the rest is skipped so the next
				// read starts on a frame boundary.
				if (buf.length >= frameSize) {
					in.readFully(buf, 0, frameSize);
				} else {
					in.readFully(buf);
					in.skipBytes(frameSize - buf.length);
				}
			} catch (IOException e) {
				// End of file or a broken pipe ends the stream and kills the process.
				end = true;
				close();
				return -1;
			}
			float fps = info.vFrameRate > 0 ? info.vFrameRate : 25;
			// The time comes from the index and frame rate, not the file; e.g. start 2000000 at 25
			// fps, index 2 gives 2080000.
			return startUs + (long) (index++ * 1000000L / fps);
		}

		void close() {
			if (process != null) {
				process.destroy();
				process = null;
				in = null;
			}
		}
	}

	/**
	 * Guarded by its own monitor. Handles start at 1, so 0 can mean failure.
	 */
	private static final Map<Long, Stream> HANDLES = new HashMap<>();
	private static long nextHandle = 1;

	/** Opens a file for the handle functions; 0 when it has no video. */
	public static long open(String path) {
		BoxMediaInfo info = new BoxMediaInfo(path);
		if (!info.prepare() || !info.hasVideo()) {
			return 0;
		}
		synchronized (HANDLES) {
			long handle = nextHandle++;
			// A null pixFmt means the format is decided by the first read's buffer.
			HANDLES.put(handle, new Stream(info, null, info.vWidth, info.vHeight, null));
			return handle;
		}
	}

	private static Stream stream(long handle, byte[] buffer) {
		synchronized (HANDLES) {
			Stream s = HANDLES.get(handle);
			if (s == null) {
				return null;
			}
			if (s.pixFmt == null) {
				// E.g. at 1280x720 a buffer of 3686400 bytes or more picks rgba, anything smaller
				// nv21.
				String fmt = buffer.length >= s.width * s.height * 4 ? "rgba" : "nv21";
				s = new Stream(s.info, fmt, s.width, s.height, null);
				s.open(0);
				HANDLES.put(handle, s);
			}
			return s;
		}
	}

	/**
	 * Reads the next frame of a handle into buffer, NV21 or RGBA as the buffer's size asks. A
	 * seekUs of 0 or more first restarts the decode at that time. Returns the frame's time in
	 * microseconds, or -1 at the end.
	 */
	public static long readFrame(long handle, long seekUs, byte[] buffer) {
		Stream s = stream(handle, buffer);
		if (s == null) {
			return -1;
		}
		// A negative seekUs continues from the current position.
		if (seekUs >= 0) {
			s.open(seekUs);
		}
		return s.read(buffer);
	}

	/**
	 * Reads the next RGBA frame of a colour video and puts the next frame of its mask video, as
	 * grey, in the alpha channel. Returns the colour frame's time, or -1 at the end.
	 */
	public static long readMaskedFrame(long colorHandle, long maskHandle, byte[] rgba) {
		long pts = readFrame(colorHandle, -1, rgba);
		if (pts < 0) {
			return -1;
		}
		// Same size as rgba, so a mask of equal dimensions also decodes as RGBA. Its red byte
		// becomes alpha, which for grey equals G and B.
		byte[] mask = new byte[rgba.length];
		// If the mask has ended, the colour frame keeps its own alpha.
		if (readFrame(maskHandle, -1, mask) >= 0) {
			for (int i = 3; i < rgba.length; i += 4) {
				rgba[i] = mask[i - 3];
			}
		}
		return pts;
	}

	/** Like {@link #readMaskedFrame} for ARGB ints. */
	public static long readPixels(long colorHandle, long maskHandle, int[] argb) {
		byte[] rgba = new byte[argb.length * 4];
		long pts = readMaskedFrame(colorHandle, maskHandle, rgba);
		if (pts >= 0) {
			for (int i = 0; i < argb.length; i++) {
				int p = i * 4;
				// RGBA bytes become an ARGB int; & 0xff stops sign extension, e.g. byte -1 becomes
				// 255.
				argb[i] = (rgba[p + 3] & 0xff) << 24 | (rgba[p] & 0xff) << 16 | (rgba[p + 1] & 0xff) << 8 | (rgba[p + 2] & 0xff);
			}
		}
		return pts;
	}

	public static boolean isEnd(long handle) {
		synchronized (HANDLES) {
			Stream s = HANDLES.get(handle);
			// An unknown or closed handle counts as ended.
			return s == null || s.end;
		}
	}

	public static void close(long handle) {
		synchronized (HANDLES) {
			Stream s = HANDLES.remove(handle);
			if (s != null) {
				s.close();
			}
		}
	}

	// ---- a decoder object, polled by a layer ----

	private final BoxMediaInfo mediaInfo;
	private final LinkedList<FrameSlot> frames = new LinkedList<>();
	private Thread thread;
	private volatile boolean running = false;
	private volatile boolean decodeEnded = false;
	private long cutStartUs = 0;
	private long cutEndUs = Long.MAX_VALUE;
	private String crop;
	private int width;
	private int height;
	/** Time on the pad at which the layer starts; the frames' times do not include it. */
	public long startOffsetUs;
	/** Clockwise rotation to apply when drawing, copied to each frame's extra flag. */
	public int rotation;
	public boolean started = false;

	public FrameDecoder(BoxMediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
		// & ~1 rounds down to even, as NV21 shares chroma over 2x2 pixels; e.g. 1081 becomes 1080.
		this.width = mediaInfo.vWidth & ~1;
		this.height = mediaInfo.vHeight & ~1;
		this.rotation = (int) mediaInfo.vRotateAngle;
	}

	/**
	 * The native library chose hardware or software decoding here; ffmpeg always decodes in
	 * software.
	 */
	public void setDecodeMode(int mode) {
	}

	public void setRotateAngle(int degree) {
		rotation = degree;
	}

	/** Decodes only [startUs, endUs) of the file; frame times still start at 0. */
	public void setCutTime(long startUs, long endUs) {
		cutStartUs = Math.max(0, startUs);
		// An end not after the start means no end limit.
		cutEndUs = endUs > cutStartUs ? endUs : Long.MAX_VALUE;
	}

	public void setCropRect(int x, int y, int w, int h) {
		width = w & ~1;
		height = h & ~1;
		// ffmpeg crop takes w:h:x:y, e.g. "crop=640:360:0:60".
		crop = "crop=" + width + ":" + height + ":" + x + ":" + y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Starts decoding on its own thread; at most three frames wait to be polled. */
	public void start() {
		// Starts only once; a second call is ignored, even after release.
		if (started) {
			return;
		}
		started = true;
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Size and crop are read when the thread runs, so later changes to them don't
				// apply.
				Stream s = new Stream(mediaInfo, "nv21", width, height, crop);
				s.open(cutStartUs);
				while (running) {
					synchronized (frames) {
						// At most three frames queued; the wait wakes on releaseFrame's notifyAll,
						// or every 20 ms to check running.
						while (running && frames.size() >= 3) {
							try {
								frames.wait(20);
							} catch (InterruptedException e) {
								running = false;
							}
						}
					}
					// A new array for each frame, because the slot keeps it.
					byte[] data = new byte[width * height * 3 / 2];
					long pts = s.read(data);
					// End of file, a read error or reaching cutEndUs stops decoding; a frame at
					// exactly cutEndUs is left out.
					if (pts < 0 || pts >= cutEndUs) {
						break;
					}
					FrameSlot slot = new FrameSlot(0, data);
					// Times count from the cut start; with a 2 s cut, a frame at 2.04 s gets
					// 40000.
					slot.timestamp = pts - cutStartUs;
					slot.extraFlag = rotation;
					synchronized (frames) {
						frames.add(slot);
					}
				}
				s.close();
				// Set after close; isEnd still waits until the queue is drained.
				decodeEnded = true;
			}
		}, "FrameDecoder");
		thread.start();
	}

	/** The oldest decoded frame, or null when none is waiting. */
	public FrameSlot pollFrame() {
		synchronized (frames) {
			// peek leaves the frame queued, so repeated polls return it until releaseFrame.
			return frames.peek();
		}
	}

	/** Drops the frame that pollFrame returned. */
	public void releaseFrame() {
		synchronized (frames) {
			frames.poll();
			frames.notifyAll();
		}
	}

	/** True once every frame has been decoded and taken. */
	public boolean isEnd() {
		synchronized (frames) {
			return decodeEnded && frames.isEmpty();
		}
	}

	public void release() {
		running = false;
		if (thread != null) {
			try {
				// Waits at most one second; a thread still inside a read leaves the loop at its
				// next check of running.
				thread.join(1000);
			} catch (InterruptedException e) {
				LSOLog.e("FrameDecoder release interrupted");
			}
			thread = null;
		}
		synchronized (frames) {
			frames.clear();
		}
	}
}
