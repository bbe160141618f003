package com.lansosdk.box;

import java.io.File;

/**
 * The source layer of an audio mix: it makes the blocks, from a media file's audio or as silence
 * of a given length, and the mix lasts as long as it does.
 */
public class AudioFileLayer extends AudioLayer {
	private final String path;
	private final long silenceDurationUs;
	private String pcmPath;
	private long startByte = 0;
	private long endByte = 0;
	private final byte[] block = new byte[BLOCK_SIZE];
	/** True when only a part of the file plays, so the file cannot be used as it is. */
	boolean needsExport = false;

	public AudioFileLayer(String path) {
		this.path = path;
		this.silenceDurationUs = 0;
	}

	/** A source of silence lasting durationUs. */
	public AudioFileLayer(long durationUs) {
		this.path = null;
		this.silenceDurationUs = durationUs;
	}

	/** Decodes the file; false when it has no audio, or the silence has no length. */
	public boolean prepare() {
		if (path == null) {
			// Silence has no file. Its end comes only from the length, and its blocks are all
			// zeros.
			endByte = AudioLayerImpl.byteOffset(silenceDurationUs);
			return silenceDurationUs > 0;
		}
		pcmPath = decodeToPcm(path);
		endByte = pcmPath == null ? 0 : new File(pcmPath).length();
		return endByte > 0;
	}

	/** Plays durationUs of the file from startUs. */
	public void setCutRange(long startUs, long durationUs) {
		long length = pcmPath == null ? endByte : new File(pcmPath).length();
		// The start and end are clamped to the decoded length, so a cut past the end plays
		// nothing. A duration of 0 or less plays to the end.
		startByte = Math.min(length, AudioLayerImpl.byteOffset(Math.max(0, startUs)));
		endByte = durationUs > 0 ? Math.min(length, startByte + AudioLayerImpl.byteOffset(durationUs)) : length;
		// True for any real cut. A range covering the whole file leaves it false.
		needsExport = startUs > 0 || endByte < length;
	}

	/**
	 * Makes the next block and passes it on. Returns false once the source has ended.
	 */
	public boolean processNextFrame() {
		// Byte position of this block. Block 3 from a start of 0 is at 3 * 4096 = 12288.
		long offset = startByte + frameIndex * BLOCK_SIZE;
		if (offset >= endByte) {
			isEof = true;
			return false;
		}
		int n = 0;
		if (pcmPath != null) {
			n = EncodeUtil.indexOfBytes(pcmPath, block, (int) offset);
		}
		int valid = (int) Math.min(BLOCK_SIZE, endByte - offset);
		// Bytes past the read, or past endByte, are zeroed, so the last partial block ends in
		// silence. For silence n stays 0 and the whole block is zero.
		for (int i = Math.max(0, Math.min(n, valid)); i < BLOCK_SIZE; i++) {
			block[i] = 0;
		}
		// Volume is applied only to file sound, since scaled silence is still silence.
		if (pcmPath != null && volume != 1.0f) {
			synchronized (volumeLock) {
				LanSongAudio.audio1(2, block, volume, block);
			}
		}
		pushSamples(block, blockTimeUs(frameIndex++));
		return true;
	}

	@Override
	public void release() {
		FileUtils2.deleteFile(pcmPath);
	}
}
