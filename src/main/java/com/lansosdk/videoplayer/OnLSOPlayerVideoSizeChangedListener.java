/*
 * VideoPlayer always passes 1 for both sarNum and sarDen.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerVideoSizeChangedListener {
    void onVideoSizeChanged(VideoPlayer mp, int width, int height, int sarNum, int sarDen);
}
