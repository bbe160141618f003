package com.lansosdk.box;

/**
 * Runs an AudioPad's render loop. After prepareOutput, while the pad is running and its mixer is
 * active, it reads the clock position, reports progress and ticks the pad. On exit it releases the
 * clock, each layer and the mixer in that order, then signals render end and finish.
 */
final class AudioPadRenderTask implements Runnable {
	private AudioPad pad;

	AudioPadRenderTask(AudioPad pad) {
		this.pad = pad;
	}

	@Override
	public final void run() {
		pad.running = true;
		AudioPad.prepareOutput(pad);
		 
		while (pad.running && pad.mixer.isActive()) {
			if (pad.clock != null) {
				long presentationTimeUs = pad.clock.getPosition();
				if (pad.progressListener != null) {
					pad.progressListener.onProgress(pad, presentationTimeUs);
				}
				pad.onTick(presentationTimeUs);
			}
		}
		
		if (pad.clock != null) {
			pad.clock.release();
			AudioPad.releaseClock(pad);
		}
		
		for (AudioLayer layer : pad.layers) {
			layer.release();
		}
		
		if (pad.mixer != null) {
			pad.mixer.release();
			AudioPad.releaseMixer(pad);
		}

		pad.running = false;
		AudioPad.onRenderEnd(pad);
		pad.finish();
	}

}
