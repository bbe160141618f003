package com.lansosdk.box;

/**
 * The mix thread of an {@link AudioLayerManager}: the media layer makes every block, the audio
 * layers mix into it, and the encoder writes the result to the manager's output path.
 */
final class AudioMixTask implements Runnable {
	private final AudioLayerManager manager;

	AudioMixTask(AudioLayerManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.running.set(true);
		// If the encoder does not open, the loop is skipped, but the layers are still released and
		// waiters are still woken.
		boolean opened = manager.encoder != null && manager.encoder.open();
		AudioLayerManager.attachInputAndStartLayers(manager);
		while (opened && manager.running.get() && manager.mediaLayer.processNextFrame()) {
		}
		// A stop that clears running ends the loop early, and then no output file is written.
		boolean forced = !manager.running.get();
		if (opened && !forced) {
			manager.encoder.finish(manager.outputPath);
		}
		for (AudioLayer layer : manager.layers) {
			layer.release();
		}
		synchronized (manager.lock) {
			// Set under the lock after the layers are released, so a woken waiter sees the
			// finished state.
			manager.ready = true;
			manager.lock.notifyAll();
		}
		manager.running.set(false);
	}
}
