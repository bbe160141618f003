package com.lansosdk.box;

/**
 * Saves a {@link TimedByteCache} on the task executor: its segment file is closed.
 */
final class SaveTask implements Runnable {
	private final TimedByteCache cache;

	SaveTask(TimedByteCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		// Runs on the executor, so closing the file stays off the caller's thread.
		cache.release();
	}
}
