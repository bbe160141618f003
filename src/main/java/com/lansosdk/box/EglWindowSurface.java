// Device stand-in: a window surface of an EglCore. Without a GPU nothing is drawn; each swap of
// a surface that belongs to a MediaEncoderCore hands the encoder one frame at the set time.
package com.lansosdk.box;

import android.view.Surface;

/**
 * An EGL window surface on a view's or an encoder's input surface.
 */
public class EglWindowSurface {
	private final EglCore eglCore;
	private Surface surface;
	private boolean created = false;
	private long presentationTimeNs = 0;

	public EglWindowSurface(EglCore eglCore, Surface surface) {
		this.eglCore = eglCore;
		this.surface = surface;
	}

	/** Creates the EGL surface; false when there is no surface to draw on. */
	public boolean createSurface() {
		// Needs both a core and a target surface; swapBuffers returns false until this succeeds.
		created = eglCore != null && surface != null;
		return created;
	}

	public void makeCurrent() {
	}

	/** Time of the next swapped frame, in nanoseconds. */
	public void setPresentationTime(long nsecs) {
		presentationTimeNs = nsecs;
	}

	/** Shows the drawn frame; an encoder's surface takes it as its next frame. */
	public boolean swapBuffers() {
		if (!created) {
			return false;
		}
		// Only surfaces that belong to a MediaEncoderCore take frames; any other surface just
		// returns true.
		MediaEncoderCore encoder = MediaEncoderCore.forSurface(surface);
		if (encoder != null) {
			// Nanoseconds to microseconds: 33,333,333 ns becomes 33,333 µs.
			encoder.writeFrame(presentationTimeNs / 1000);
		}
		return true;
	}

	public void release() {
		created = false;
		// With the target dropped, a later createSurface returns false.
		surface = null;
	}
}
