/*
 * Size-change callback that copies width, height and sample aspect ratio into the controller by
 * querying the player rather than using the callback arguments; PreparedHandler also sets width
 * and height.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerVideoSizeChangedListener;
import com.lansosdk.videoplayer.VideoPlayer;

/**
 * 内部类,请勿调用
 */
final class VideoSizeHandler implements OnLSOPlayerVideoSizeChangedListener {
    private VideoPlayerController owner;

    VideoSizeHandler(VideoPlayerController player) {
        this.owner = player;
    }

    @Override
    public final void onVideoSizeChanged(VideoPlayer mp, int width, int height,
                                         int sarNum, int sarDen) {
        owner.videoWidth = mp.getVideoWidth();
        owner.videoHeight = mp.getVideoHeight();
        owner.videoSarNum = mp.getVideoSarNum();
        owner.videoSarDen = mp.getVideoSarDen();
    }
}
