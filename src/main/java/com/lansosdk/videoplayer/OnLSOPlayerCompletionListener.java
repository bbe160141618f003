/*
 * VideoPlayer calls this when its MediaPlayer finishes playback and passes itself.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerCompletionListener {
    void onCompletion(VideoPlayer mp);
}
