// Device stand-in: the hardware H.264 encoder and muxer are replaced by Debian's ffmpeg. Frames
// swapped on the encoder's input surface are piped to ffmpeg as raw yuv420p (black, since nothing
// is rendered without a GPU), one frame per frame interval of their presentation time; audio
// written to the encoder is kept as PCM and muxed in when the file is finished. The byte-buffer
// encoders (VideoEncoder, YuvVideoEncoder, EncoderCore) use it when the device has no codec: their
// raw YUV frames are piped as given (setRawInput).
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Encodes the frames drawn on its input surface to an H.264 mp4 file, with an AAC track when
 * audio is enabled (16-bit stereo 44100 Hz PCM).
 */
public class MediaEncoderCore {
	/**
	 * Weak keys, so the map does not keep a surface alive. WeakHashMap is not thread-safe, hence
	 * the locks.
	 */
	private static final Map<Surface, MediaEncoderCore> SURFACES = new WeakHashMap<>();

	/** True once the encoder is configured and can take frames. */
	volatile boolean ready = false;

	private int width;
	private int height;
	private int frameRate;
	private int bitrate;
	private String path;
	private Surface inputSurface;
	private Process process;
	private OutputStream pipe;
	private byte[] blackFrame;
	private long framesWritten = 0;
	private long lastPtsUs = 0;
	private boolean failed = false;
	private String pcmPath;
	private FileOutputStream pcmOut;
	/** ffmpeg layout of frames given as bytes ("nv12", "nv21", "yuv420p"), null for drawn frames */
	private String rawPixFmt;
	private byte[] lastRawFrame;

	/** The encoder whose input surface this is, or null. */
	static MediaEncoderCore forSurface(Surface surface) {
		synchronized (SURFACES) {
			return surface == null ? null : SURFACES.get(surface);
		}
	}

	/**
	 * Sets up encoding to dstPath.
	 *
	 * @throws Exception for a size, rate or path that cannot be encoded
	 */
	public void configure(int width, int height, int frameRate, int bitrate, String dstPath) throws Exception {
		if (width <= 0 || height <= 0 || dstPath == null) {
			throw new Exception("MediaEncoderCore configure error: " + width + "x" + height + " " + dstPath);
		}
		// yuv420p halves the chroma both ways, so sizes are rounded down to even, e.g. 721x481
		// becomes 720x480.
		this.width = width & ~1;
		this.height = height & ~1;
		// A rate of 0 or less becomes 25 fps.
		this.frameRate = frameRate > 0 ? frameRate : 25;
		// The default bitrate is width*height*3, e.g. 1280x720 gives 2764800 bps.
		this.bitrate = bitrate > 0 ? bitrate : this.width * this.height * 3;
		this.path = dstPath;
		// The surface is the key by which forSurface finds this encoder.
		inputSurface = new Surface(new SurfaceTexture(0));
		synchronized (SURFACES) {
			SURFACES.put(inputSurface, this);
		}
		// Set only after the surface is registered, so writeFrame never runs unconfigured.
		ready = true;
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	/** Adds an audio track; the PCM comes through {@link #writeAudio(byte[])}. */
	public void enableAudioTrack() {
		// The PCM collects in a temp file. If it can't be opened, pcmPath is null and the video
		// goes straight to path with no audio.
		pcmPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".pcm");
		try {
			pcmOut = new FileOutputStream(pcmPath);
		} catch (IOException e) {
			LSOLog.e("MediaEncoderCore audio error: " + e);
			pcmPath = null;
		}
	}

	/** Starts the encoder process; the first frame starts it too. */
	public void start() throws Exception {
		if (process == null) {
			// With audio, video goes to a side file first and is muxed with the PCM in finish.
			String videoPath = pcmPath == null ? path : path + ".video.mp4";
			// Frames arrive on stdin. stderr is merged into stdout and discarded, so ffmpeg can't
			// stall on a full output pipe.
			process = new ProcessBuilder("ffmpeg", "-hide_banner", "-nostdin", "-v", "error",
					"-f", "rawvideo", "-pix_fmt", rawPixFmt != null ? rawPixFmt : "yuv420p", "-s", width + "x" + height, "-r", String.valueOf(frameRate),
					"-i", "-", "-c:v", "libx264", "-preset", "ultrafast", "-b:v", String.valueOf(bitrate),
					"-pix_fmt", "yuv420p", "-f", "mp4", "-y", videoPath)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			pipe = process.getOutputStream();
			// Y bytes stay 0 and U/V are set to neutral 128, so the frame is black. At 640x480
			// that is 460800 bytes, with chroma from byte 307200.
			blackFrame = new byte[width * height * 3 / 2];
			java.util.Arrays.fill(blackFrame, width * height, blackFrame.length, (byte) 128);
		}
	}

	/**
	 * One frame at ptsUs. Frames are laid out on the frame-rate grid, so a gap in time repeats
	 * the frame and a frame earlier than the grid is dropped.
	 */
	final void writeFrame(long ptsUs) {
		if (!ready || failed) {
			return;
		}
		try {
			start();
			// At 25 fps, 120000 us is frame 3. With frames 0 to 3 written, a frame at 200000 us
			// (index 5) writes two copies, and one at 150000 us writes none.
			long index = ptsUs * frameRate / 1000000L;
			while (framesWritten <= index) {
				pipe.write(lastRawFrame != null ? lastRawFrame : blackFrame);
				framesWritten++;
			}
			lastPtsUs = ptsUs;
		} catch (Exception e) {
			LSOLog.e("MediaEncoderCore write error: " + e);
			// After a failure all further frames are ignored and getDurationUs reports -2.
			failed = true;
		}
	}

	/** Frames are given as bytes of this ffmpeg layout ("nv12", "nv21", "yuv420p"), not drawn. */
	public void setRawInput(String pixFmt) {
		rawPixFmt = pixFmt;
	}

	/** One frame of the setRawInput layout (width*height*3/2 bytes) at ptsUs. */
	public void writeRawFrame(byte[] frame, long ptsUs) {
		// One 4:2:0 frame, e.g. 460800 bytes at 640x480. Shorter frames are dropped without
		// notice.
		int size = width * height * 3 / 2;
		if (frame == null || frame.length < size) {
			return;
		}
		if (lastRawFrame == null) {
			lastRawFrame = new byte[size];
		}
		// Copied, so the caller may reuse its buffer and gaps repeat this frame.
		System.arraycopy(frame, 0, lastRawFrame, 0, size);
		writeFrame(ptsUs);
	}

	/** Appends 16-bit stereo 44100 Hz PCM to the audio track. */
	public void writeAudio(byte[] pcm) {
		if (pcmOut != null && pcm != null) {
			try {
				pcmOut.write(pcm);
			} catch (IOException e) {
				LSOLog.e("MediaEncoderCore audio write error: " + e);
			}
		}
	}

	/** The encoder takes frames as they come, so there is nothing to drain. */
	public void drainEncoder() {
	}

	/** Time encoded so far, or -2 once the encoder has failed. */
	public long getDurationUs() {
		// For example, 50 frames at 25 fps give 2000000. The max guards a rate of 0 before
		// configure.
		return failed ? -2 : framesWritten * 1000000L / Math.max(1, frameRate);
	}

	/**
	 * Finishes the file after the frame at lastPtsUs and returns that time, or -1 when nothing
	 * was encoded.
	 */
	public long getNextPtsUs(long lastPtsUs) {
		// The file is finished here. A frame written afterwards starts a new ffmpeg run on the
		// same output path.
		finish();
		return framesWritten > 0 ? Math.max(lastPtsUs, this.lastPtsUs) : -1;
	}

	/** Finishes the file if it is still open, and frees the input surface. */
	public void release() {
		finish();
		synchronized (SURFACES) {
			// A released encoder is no longer found through its surface.
			SURFACES.remove(inputSurface);
		}
		ready = false;
	}

	private void finish() {
		if (process == null) {
			return;
		}
		try {
			// Closing stdin ends ffmpeg's input so it writes the mp4; waitFor makes sure the file
			// is complete before it is muxed or renamed.
			pipe.close();
			process.waitFor();
			if (pcmPath != null) {
				// Closed before muxing so every PCM byte is on disk.
				FileUtils2.closeQuietly(pcmOut);
				String videoPath = path + ".video.mp4";
				// With no audio written, the video is renamed into place instead of being muxed
				// with an empty track.
				if (new File(pcmPath).length() > 0) {
					// s16le stereo 44100 must match what writeAudio receives. The video is copied,
					// the audio encoded to AAC, and -shortest cuts at the shorter stream.
					new BoxVideoEditor().executeVideoEditor(new String[] {"-i", videoPath, "-f", "s16le", "-ac", "2",
							"-ar", "44100", "-i", pcmPath, "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac",
							"-shortest", "-f", "mp4", "-y", path});
				} else {
					new File(videoPath).renameTo(new File(path));
				}
				FileUtils2.deleteFile(videoPath);
				FileUtils2.deleteFile(pcmPath);
			}
		} catch (Exception e) {
			LSOLog.e("MediaEncoderCore finish error: " + e);
			failed = true;
		}
		// Cleared so a second finish or release does nothing.
		process = null;
	}
}
