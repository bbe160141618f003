/*
 * Singleton that wraps one MediaPlayer at a time. playAt tears down the current player, builds a
 * new one and starts it asynchronously once prepared; pause, setLooping and release act on
 * whichever player is current. loadDuration is independent and reads the duration from metadata
 * with its own MediaMetadataRetriever.
 */
package com.dalmeren.component.player;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.dalmeren.util.StringUtils;

import java.io.IOException;

/**
 * 全局唯一的音频播放器：同一时间只播放一个音频，播放新音频时先停止当前的
 */
public class AudioPlayerManager {

    private static AudioPlayerManager instance;

    private MediaPlayer player;

    private AudioPlayerManager() {
    }

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    /**
     * 从头播放本地文件或网络地址
     */
    public void play(String path) {
        playAt(path, 0);
    }

    /**
     * 从startMs处开始播放；准备是异步的，准备好后才跳转并开始
     */
    public void playAt(String path, int startMs) {
        // Stopping first means every play call replaces what was playing, even when the path is
        // the same.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                // A startMs of 0 or less starts from the beginning without a seek.
                if (startMs > 0) {
                    mp.seekTo(startMs);
                }
                mp.start();
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    /**
     * Applies only to the current player; the next play builds a fresh player that does not loop.
     */
    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * 停止并释放当前音频
     */
    public void stop() {
        release();
    }

    public void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // 还没准备好的播放器不能stop，直接释放
            }
            player.release();
            // Nulling the field makes pause, setLooping and release skip work until the next play.
            player = null;
        }
    }

    /**
     * 音频时长（毫秒），读不到时为0
     */
    public long loadDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration metadata is a millisecond string, which StringUtils.toInt parses; its
            // int result is widened to long.
            return StringUtils.toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Exceptions from release are swallowed, so the duration or 0 is still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
