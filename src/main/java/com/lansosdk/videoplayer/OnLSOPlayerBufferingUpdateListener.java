/*
 * VideoPlayer relays MediaPlayer buffering updates here and passes itself as mp.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerBufferingUpdateListener {
    void onBufferingUpdate(VideoPlayer mp, int percent);
}
