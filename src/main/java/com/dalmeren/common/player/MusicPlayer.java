package com.dalmeren.common.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Static holder around one shared MediaPlayer; play() creates it on first use and releasePlayer()
 * clears it, so getPlayer() can return null.
 */
public class MusicPlayer {
    private static MediaPlayer player;

    // 循环读取进度handler和循环任务runnable
    public static Handler handler = new Handler();
    public static long stopPosition = 0;
    /**
     * Polls once a second while stopPosition is non-zero; once playback passes stopPosition the
     * player is reset. The task ends itself once it has reset the player; otherwise it keeps running
     * until stopPosition is 0 or releasePlayer() removes it.
     */
    public static Runnable progressTask = new Runnable() {
        public void run() {
            if (stopPosition != 0) {
                // getPlayer() is not null-checked, so this task must only be posted while a player
                // exists.
                if (getPlayer().isPlaying() && getPlayer().getCurrentPosition() >= stopPosition) {
                    MusicPlayer.resetPlayer();
                    handler.removeCallbacks(progressTask); // 关闭任务
                    return;
                }
                handler.postDelayed(progressTask, 1000);
            }
        }
    };

    public static MediaPlayer getPlayer() {
        return player;
    }

    // 停止播放
    public static void resetPlayer() {
        // Reset happens only while playing; a paused or prepared player is left untouched.
        if (player != null) {
            if (player.isPlaying()) {
                player.reset();
            }
        }
    }

    public static void releasePlayer() {
        if (handler != null) {
            handler.removeCallbacks(progressTask); // 关闭任务
        }
        // The player is stopped if it is playing, then released and nulled in any state.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    // 播放方法
    public static void play(Context context, String path, final int startPosition) {
        if (player == null) {
            player = new MediaPlayer();
        }
        // The player is reset in any state so setDataSource always starts from idle.
        player.reset(); // 重置音乐播放器
        try {
            player.setDataSource(path);

            // The listener is attached after prepareAsync; it works because the prepared callback
            // is delivered later through the looper.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (startPosition != 0) {
                        player.seekTo(startPosition);
                    }
                    player.start();
                    // Looping means playback never ends by itself; only resetPlayer, releasePlayer
                    // or the stopPosition task stop it.
                    player.setLooping(true); // 循环播放，直至调用停止方法
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
