/*
 * Buffering callback for VideoPlayerController that stores the latest buffering percent in
 * bufferPercent, which open resets to 0 before setting each data source.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerBufferingUpdateListener;
import com.lansosdk.videoplayer.VideoPlayer;

/**
 * 内部类,请勿使用
 */
final class BufferingHandler implements OnLSOPlayerBufferingUpdateListener {
    private VideoPlayerController owner;

    BufferingHandler(VideoPlayerController player) {
        this.owner=player;
    }

    @Override
    public final void onBufferingUpdate(VideoPlayer mp, int percent) {
        owner.bufferPercent = percent;
    }
}
