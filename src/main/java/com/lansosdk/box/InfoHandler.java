/*
 * Info callback that ignores every info event from the player and returns true for each.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerInfoListener;
import com.lansosdk.videoplayer.VideoPlayer;

/**
 * 内部类,请勿调用
 */
final class InfoHandler implements OnLSOPlayerInfoListener {

    private VideoPlayerController owner;

    InfoHandler(VideoPlayerController player) {
        this.owner=player;
    }

    @Override
    public final boolean onInfo(VideoPlayer mp, int what, int extra) {
        return true;
    }
}
