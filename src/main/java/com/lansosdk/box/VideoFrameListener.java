/*
 * Forwards each frame timestamp to the task: stores it as currentTimeUs, then calls
 * notifyThreadProgress and sendStartedMessage.
 */
package com.lansosdk.box;

final class VideoFrameListener implements FrameTimeListener {
	private VideoOneDoRunnable target;
	
	VideoFrameListener(VideoOneDoRunnable me) {
		target = me;
	}

	@Override
	public final void onFrameTime(long timestampUs) {
		target.currentTimeUs = timestampUs;
		target.notifyThreadProgress();
		target.sendStartedMessage();
	}
}
