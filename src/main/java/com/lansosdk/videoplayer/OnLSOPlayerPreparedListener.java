/*
 * VideoPlayer calls this when MediaPlayer preparation completes and passes itself as mp.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerPreparedListener {
    void onPrepared(VideoPlayer mp);
}
