/*
 * Time listener that stores each reported time as the task's currentTimeUs and calls
 * sendStartedMessage, without notifyThreadProgress.
 */
package com.lansosdk.box;

/*
计时回调的listener
 */
final class VideoTimeListener implements TimeListener {
    private VideoOneDoRunnable target;

    VideoTimeListener(VideoOneDoRunnable me) {
        target = me;
    }

    /*
    size :current time;
     */
    @Override
    public final void onTimeUpdate(long size) {
        target.currentTimeUs = (size);
        target.sendStartedMessage();
    }
}
