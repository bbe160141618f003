/*
 * Error callback that puts the controller in the error state, -1, which isPlayable rejects; open
 * also calls it directly when setting the data source throws.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerErrorListener;
import com.lansosdk.videoplayer.VideoPlayer;

/**
 * 内部类,请勿调用
 */
final class ErrorHandler implements OnLSOPlayerErrorListener {
    private VideoPlayerController owner;

    ErrorHandler(VideoPlayerController player) {
        this.owner=player;
    }

    @Override
    public final boolean onError(VideoPlayer mp, int what, int extra) {
        owner.playerState = -1; // ERROR;
        return true;
    }
}
