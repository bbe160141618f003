/*
 * Tick callback that records each tick time as the task's currentTimeUs, then calls
 * notifyThreadProgress and sendStartedMessage.
 */
package com.lansosdk.box;

final class VideoSyncListener implements VideoTickCallback {
	private VideoOneDoRunnable target;

	VideoSyncListener(VideoOneDoRunnable me) {
		target = me;
	}

	@Override
	public final void onTick(long sizeUs) {
		target.currentTimeUs = sizeUs;
		target.notifyThreadProgress();
		target.sendStartedMessage();
	}
}
