/*
 * Prepared callback for VideoPlayerController that records the video size and moves the controller
 * to state 2, so isPlayable is true before a deferred seek is replayed. It then attaches a surface
 * stored while no player existed and notifies the user listener.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerPreparedListener;
import com.lansosdk.videoplayer.VideoPlayer;

/**
 * 内部类,请勿调用
 */
final class PreparedHandler implements OnLSOPlayerPreparedListener {
    private VideoPlayerController owner;

    PreparedHandler(VideoPlayerController player) {
        this.owner=player;
    }

    @Override
    public final void onPrepared(VideoPlayer mp) {
        owner.playerState = 2; // PREPARED;
        owner.videoWidth = mp.getVideoWidth();
        owner.videoHeight = mp.getVideoHeight();
        owner.prepared = true;

        if (owner.pendingSeekPosition != 0) {
            owner.seekTo(owner.pendingSeekPosition);
        }

        if (owner.surface != null) {
            mp.setSurface(owner.surface);
        }

        if (owner.userPreparedListener != null) {
            owner.userPreparedListener.onPrepared(owner.player);
        }
    }
}
