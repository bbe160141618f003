package com.lansosdk.box;

/**
 * Starts a recording's encoder off the render thread of an {@link ExtDrawPadCameraRunnable}.
 */
final class StartTask implements Runnable {
	private final ExtDrawPadCameraRunnable owner;

	StartTask(ExtDrawPadCameraRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.startEncoding();
		// Cleared only after startEncoding returns, so the flag covers the whole start.
		owner.startThreadRunning = false;
	}
}
