// Device stand-in: asynchronous pixel read-back (pixel buffer objects) needs a GPU, which does not
// run here.
package com.lansosdk.box;

/**
 * What the GPU of the device can do.
 */
public class GpuFeature {
	/** Whether pixels can be read back through pixel buffer objects, without waiting. */
	public static boolean isAsyncReadSupported() {
		// Always false, so asynchronous read-back is never reported as available.
		return false;
	}
}
