package com.lansosdk.box;

/**
 * An MV layer made from the paths of its colour and mask videos; its frames are decoded ahead
 * into a cache by the MV asset.
 */
public class MVCacheLayer extends MVLayer {
	/** Media information of the colour video, whose audio goes into the mix. */
	public final BoxMediaInfo mediaInfo;
	private boolean looping = false;

	public MVCacheLayer(String colorPath, String maskPath, int padWidth, int padHeight, DrawPadUpdateMode mode) {
		// A failed asset is passed on as null; the layer then never has a frame to draw.
		super(openAsset(colorPath, maskPath), padWidth, padHeight, mode);
		mediaInfo = new BoxMediaInfo(colorPath);
		// The media information is read even when the asset failed to open.
		mediaInfo.prepare();
	}

	private static LSOMVAsset openAsset(String colorPath, String maskPath) {
		try {
			return new LSOMVAsset(colorPath, maskPath);
		} catch (Exception e) {
			LSOLog.e("MVCacheLayer error: " + e);
			return null;
		}
	}

	/** Whether the MV starts again when the pad runs longer than it. */
	public void setLooping(boolean loop) {
		looping = loop;
	}

	/** Reads the cached frame of the pad time, from the start again when looping. */
	@Override
	protected void updateMVFrame() {
		long duration = asset == null ? 0 : asset.getMediaDurationUs();
		// Example: for a 3 s MV with the pad at 7.5 s, the frame at 1.5 s is read. A duration of 0
		// disables looping.
		readFrameAt(looping && duration > 0 ? currentTimeUs % duration : currentTimeUs);
	}

	protected void updateCacheFrame() {
		updateMVFrame();
	}
}
