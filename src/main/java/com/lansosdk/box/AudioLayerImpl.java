package com.lansosdk.box;

import java.io.File;

/**
 * An audio file mixed into the blocks that pass through it. It starts at startDelay on the mix
 * time line and plays [cutStart, cutEnd) of the file, or the whole file, looping if asked.
 */
public class AudioLayerImpl extends AudioLayer implements IAudioLayerInput {
	private final String path;
	private String pcmPath;
	private long pcmLength;
	private long startDelayUs = 0;
	private long cutStartUs = 0;
	private long cutEndUs = Long.MAX_VALUE;
	private final byte[] readBuffer = new byte[BLOCK_SIZE];
	private final byte[] outputBuffer = new byte[BLOCK_SIZE];

	public AudioLayerImpl(String path) {
		this.path = path;
	}

	/** Decodes the file; false when it has no audio. */
	public boolean prepare() {
		pcmPath = decodeToPcm(path);
		pcmLength = pcmPath == null ? 0 : new File(pcmPath).length();
		return pcmLength > 0;
	}

	/** Time on the mix at which this layer starts. */
	public void setStartDelay(long startUs) {
		// A negative delay is treated as 0.
		startDelayUs = Math.max(0, startUs);
	}

	/** Part of the file that plays; an end of 0 or less means the end of the file. */
	public void setCutRange(long startUs, long endUs) {
		cutStartUs = Math.max(0, startUs);
		// An end not after the start means the end of the file.
		cutEndUs = endUs > cutStartUs ? endUs : Long.MAX_VALUE;
	}

	@Override
	public void samplesInput(byte[] samples, long ptsUs) {
		long offset = -1;
		// Before the layer's start, offset stays -1 and the incoming block passes through
		// unchanged.
		if (ptsUs >= startDelayUs) {
			long startByte = byteOffset(cutStartUs);
			long endByte = Math.min(pcmLength, byteOffset(cutEndUs));
			// Bytes of this layer already played, counted from its own start on the mix.
			long played = byteOffset(ptsUs - startDelayUs);
			long span = endByte - startByte;
			if (span > 0) {
				if (played >= span && isLooping) {
					// Looping wraps inside the cut span. A 1 s span is 176400 bytes, so 200000
					// played becomes 23600.
					played %= span;
				}
				if (played < span) {
					offset = startByte + played;
				}
			}
		}
		int n = offset < 0 ? -1 : EncodeUtil.indexOfBytes(pcmPath, readBuffer, (int) offset);
		if (n > 0) {
			// A short read near the end is padded with silence, so the mix never takes stale
			// bytes.
			for (int i = n; i < readBuffer.length; i++) {
				readBuffer[i] = 0;
			}
			synchronized (volumeLock) {
				LanSongAudio.sampleLS3(readBuffer, samples, volume, outputBuffer);
			}
			pushSamples(outputBuffer, ptsUs);
		} else {
			// Out of range or past the end, the block is passed on untouched.
			pushSamples(samples, ptsUs);
		}
	}

	@Override
	public void release() {
		FileUtils2.deleteFile(pcmPath);
	}

	/** Byte position of a time in 44100 Hz stereo 16-bit PCM, on a frame boundary. */
	static long byteOffset(long timeUs) {
		// Long.MAX_VALUE stands for "no end" and is returned as is, since the multiplication below
		// would overflow.
		if (timeUs == Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}
		// Truncated to whole frames before the multiply by 4, so offsets stay on frame boundaries.
		// 1 s gives 44100 frames, which is 176400 bytes.
		return (long) (timeUs * 44100L / 1000000.0) * 4;
	}
}
