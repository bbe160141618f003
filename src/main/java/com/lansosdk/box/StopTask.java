package com.lansosdk.box;

/**
 * Stops a recording's encoder off the render thread of an {@link ExtDrawPadCameraRunnable}.
 */
final class StopTask implements Runnable {
	private final ExtDrawPadCameraRunnable owner;

	StopTask(ExtDrawPadCameraRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.stopEncoding();
		// Cleared only after stopEncoding returns, covering the whole stop.
		owner.stopThreadRunning = false;
	}
}
