/*
 * Completion callback that marks the controller completed (state 5) and then forwards the event to
 * the user's listener. It passes the controller's current player rather than the callback
 * argument.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerCompletionListener;
import com.lansosdk.videoplayer.VideoPlayer;

/**
 * 内部类,请勿使用
 */
final class CompletionHandler implements OnLSOPlayerCompletionListener {
    private VideoPlayerController owner;

    CompletionHandler(VideoPlayerController player) {
        this.owner=player;
    }

    @Override
    public final void onCompletion(VideoPlayer mp) {
        owner.playerState = 5; // COMPLETED;
        if (owner.userCompletionListener != null)
            owner.userCompletionListener.onCompletion(owner.player);
    }
}
