// Device stand-in: EGL does not run here, so the display and context are only kept as a state;
// the surfaces made on it hand their frames to the encoders directly.
package com.lansosdk.box;

import android.opengl.EGLContext;

/**
 * EGL display and context of a render thread.
 */
public class EglCore {
	/**
	 * @param flags 1 asks for a context whose surfaces can be recorded.
	 */
	public EglCore(int flags) {
	}

	/** The context to share with other threads; none without a GPU. */
	public EGLContext getEGLContext() {
		// Threads that share this context get null and must accept it.
		return null;
	}

	/** Nothing to free without a GPU. */
	public void release() {
	}
}
