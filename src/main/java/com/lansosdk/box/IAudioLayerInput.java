package com.lansosdk.box;

/**
 * Receives the samples an audio layer puts out.
 */
public interface IAudioLayerInput {
	/**
	 * ptsUs is the time of these samples, in microseconds.
	 */
	void samplesInput(byte[] samples, long ptsUs);
}
