package com.lansosdk.box;

/**
 * Options of one video layer: the file with its media info, the cut range, crop, output size,
 * rotation, audio volume and loop, and the frame-out listeners.
 */
public class LSOVideoOption {
	public BoxMediaInfo mediaInfo;
	public int decodeMode;
	public int rotateAngle;

	public boolean hasCutTime;
	public long cutStartTimeUs;
	public long cutEndTimeUs;

	public boolean hasCrop;
	public int cropX, cropY, cropWidth, cropHeight;

	/**
	 * Both are 0 until setScaleSize() is called.
	 */
	public int scaleWidth, scaleHeight;

	public float audioVolume = 1.0f;
	public boolean audioLooping;

	public OnLanSongSDKFrameOutListener frameOutListener;
	public OnCustomFrameOutListener customFrameOutListener;
	/** A temporary file the engine writes for this option; deleted when the layer is removed. */
	public String videoPixelNULLPath;

	/**
	 * @throws Exception when the file is missing or has no video stream.
	 */
	public LSOVideoOption(String path) throws Exception {
		mediaInfo = new BoxMediaInfo(path);
		if (!mediaInfo.prepare() || !mediaInfo.hasVideo()) {
			// A plain Exception, not LSOFileNotSupportException.
			throw new Exception("LSOVideoOption: not a video file: " + path);
		}
		// By default the cut end is the whole file; hasCutTime stays false.
		cutEndTimeUs = mediaInfo.getDurationUs();
	}

	public String getAudioPath() {
		// The sound is taken from the video file itself.
		return mediaInfo.filePath;
	}

	/** Width of the decoded frame, after rotation. */
	public int getWidth() {
		return mediaInfo.getWidth();
	}

	public int getHeight() {
		return mediaInfo.getHeight();
	}

	public void setAudioVolume(float volume) {
		audioVolume = volume;
	}

	public void setAudioMute() {
		// The earlier volume is not kept; setAudioVolume() must be called again to unmute.
		audioVolume = 0.0f;
	}

	public void setLooping(boolean loop) {
		audioLooping = loop;
	}

	/** Size the layer is drawn at in the pad. */
	public void setScaleSize(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
	}
}
