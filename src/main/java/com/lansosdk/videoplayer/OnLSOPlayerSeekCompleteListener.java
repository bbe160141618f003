/*
 * VideoPlayer relays each completed MediaPlayer seek here and passes itself.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerSeekCompleteListener {
    void onSeekComplete(VideoPlayer mp);
}
