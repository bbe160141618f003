package com.lansosdk.box;

/**
 * Asks an {@link ExtDrawPadCameraRunnable} for the next recorded frame, once per frame interval.
 */
final class FrameTask extends java.util.TimerTask {
	private final ExtDrawPadCameraRunnable owner;

	FrameTask(ExtDrawPadCameraRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Only raises the flag, under owner.frameSync; the frame itself is produced elsewhere.
		synchronized (owner.frameSync) {
			owner.frameRequested = true;
		}
	}
}
