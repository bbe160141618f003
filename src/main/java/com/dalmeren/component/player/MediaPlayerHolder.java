/*
 * Static holder for one MediaPlayer shared by video screens; every method locks on the class.
 * start and pause act only on an existing player, stop resets it to idle so it can be reused, and
 * release frees it so the next getPlayer creates a new one.
 */
package com.dalmeren.component.player;

import android.media.MediaPlayer;

/**
 * 视频播放共用的MediaPlayer：getPlayer在没有或已释放时新建一个
 */
public class MediaPlayerHolder {

    private static MediaPlayer player;

    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static synchronized void start() {
        if (player != null) {
            // A data source must already be set and prepared; MediaPlayer throws
            // IllegalStateException otherwise.
            player.start();
        }
    }

    public static synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * 停止后回到空闲状态，可以重新设置数据源
     */
    public static synchronized void stop() {
        if (player != null) {
            player.reset();
        }
    }

    public static synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
