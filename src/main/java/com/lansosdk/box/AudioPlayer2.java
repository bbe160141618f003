/*
 * Plays a sound effect through a VideoPlayerController and keeps pause and start flags that the
 * prepare, seek and completion handlers installed by setSource read and update. setSource must be
 * called before play, because play opens the player from the stored path. The first play prepares
 * asynchronously, and the prepared handler then starts or pauses according to pauseRequested.
 * After release the controller is null: isPlaying returns false, getPosition returns 1000 and the
 * other methods do nothing.
 */
package com.lansosdk.box;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频播放器, 可用于BOX播放音效; 功能: start, stop, pause, resume等等;
 */
public final class AudioPlayer2 {
    VideoPlayerController player;

    /**
     * Read by the seek handler: when set, a completed seek clears it and pauseRequested, then
     * starts playback.
     */
    AtomicBoolean startPending = new AtomicBoolean(false);
    AtomicBoolean pauseRequested = new AtomicBoolean(false);
    boolean completed = false;
    boolean seekDone = false;
    /** set when a seek is sent to the player, cleared when it completes */
    final AtomicBoolean seeking = new AtomicBoolean(false);

    public AudioPlayer2(Context context) {
        this.player = new VideoPlayerController(context);
    }

    public final void play() {
        if (player != null) {
            // A pending pause makes play restart with start instead of reopening; start does
            // nothing on a controller that has not been prepared.
            if (pauseRequested.get()) {
                pauseRequested.set(false);
                player.start();
            } else {
                player.open();
            }
        }
    }

    public final void setSource(String path) {
        if (player != null) {
            player.setDataSourceLazy(path);
            player.setPreparedListener(new AudioPreparedHandler(this));
            player.setCompletionListener(new AudioCompletionHandler(this));
            player.setSeekCompleteListener(new AudioSeekHandler(this));
        }
    }

    /**
     * 设置音量
     *
     * @param volume ..
     */
    public final void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * 暂停
     */
    public final void pause() {
        if (player != null) {
            // The flag is set even when the controller cannot pause yet, so a later prepare pauses
            // instead of starting.
            pauseRequested.set(true);
            player.pause();
        }
    }

    /**
     * 暂停后的恢复
     */
    public final void resume() {
        if (player != null) {
            if (pauseRequested.get()) {
                player.start();
            }
            pauseRequested.set(false);
        }
    }

    /**
     * 停止
     */
    public final void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public final boolean isPlaying() {
        return (null != player && player.isPlaying() && !pauseRequested.get());
    }

    public final int getPosition() {
        if (player != null) {
            return player.getPlaybackPosition();
        }
        return 1000;
    }

    /**
     * 释放
     */
    public final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
