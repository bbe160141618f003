package com.lansosdk.box;

/**
 * One track of an audio mix. Samples are 16-bit stereo PCM at 44100 Hz, passed in blocks of 1024
 * frames (4096 bytes) with their time in microseconds. A source layer makes the blocks and each
 * layer behind it mixes its own sound in; the last layer hands the mix to its sample listener.
 */
public class AudioLayer {
	/** Bytes in one block: 1024 frames, 2 channels, 2 bytes. */
	static final int BLOCK_SIZE = 4096;

	/**
	 * Guards volume, because setVolume may run on another thread while a block is being mixed.
	 */
	protected final Object volumeLock = new Object();
	protected float volume = 1.0f;
	protected boolean isLooping = false;
	protected boolean isEof = false;
	/** Index of the next block a source layer makes. */
	protected long frameIndex = 0;
	private IAudioLayerInput sampleListener;

	/** Where this layer sends its blocks: the next layer of the chain, or the mix output. */
	public void setSampleListener(IAudioLayerInput listener) {
		sampleListener = listener;
	}

	/** Volume of this layer's own sound; 1.0 keeps it, 0 mutes it. */
	public void setVolume(float volume) {
		synchronized (volumeLock) {
			this.volume = volume;
		}
	}

	/** Whether this layer's sound starts again when it ends before the mix does. */
	public void setLooping(boolean loop) {
		isLooping = loop;
	}

	boolean isReady() {
		return true;
	}

	protected void onStart() {
	}

	final void start() {
		onStart();
	}

	public void release() {
	}

	protected final void pushSamples(byte[] samples, long ptsUs) {
		// Read once into a local, so a listener changed on another thread cannot change between
		// the check and the call.
		IAudioLayerInput listener = sampleListener;
		if (listener != null) {
			listener.samplesInput(samples, ptsUs);
		}
	}

	/** Time of a block index in microseconds. */
	static long blockTimeUs(long index) {
		// index << 10 is the frame count (1024 frames per block). Block 1 is 1024 / 44100 s, which
		// truncates to 23219 us.
		return (long) ((index << 10) * 1E06 / 44100.0);
	}

	/**
	 * Decodes the audio of a media file to 16-bit stereo 44100 Hz PCM in a new temp file. Returns
	 * its path, or null when the file has no audio.
	 */
	static String decodeToPcm(String path) {
		BoxMediaInfo info = new BoxMediaInfo(path);
		if (!info.prepare() || !info.hasAudio()) {
			return null;
		}
		String pcm = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".pcm");
		// These arguments give the PCM layout that BLOCK_SIZE and byteOffset assume: s16le, 2
		// channels, 44100 Hz.
		int ret = new BoxVideoEditor().executeVideoEditor(new String[] {"-i", path, "-vn", "-f", "s16le",
				"-acodec", "pcm_s16le", "-ac", "2", "-ar", "44100", "-y", pcm});
		return ret == 0 ? pcm : null;
	}
}
