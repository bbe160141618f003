/*
 * Plays one audio file at a time through a single shared MediaPlayer held in static fields, with
 * static flags tracking the playing, paused and completed states. playFile prepares and starts
 * playback, then keeps the calling thread in a loop that reports progress about every 200 ms. The
 * loop ends when the completion callback or stop() clears the playing flag. pause, play and
 * seekToPercent act on the same player, and stop releases it and ends the loop.
 */
package com.dalmeren.text.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer {

    private static MediaPlayer player;

    /**
     * Volatile because stop() on another thread clears it to end the loop in playFile.
     */
    private static volatile boolean playing = false;  //是否在播放音频
    private static boolean completed = false; //是否播放完成
    private static boolean paused = false; //是否暂停

    /**
     * 继续播放音频
     */
    public static void play() {
        if (player != null) {
            paused = false;
            player.start();
        }
    }

    /**
     * 音频停止播放
     */
    public static void stop() {
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 播放音频文件
     *
     * @param path     音频文件地址
     * @param listener 播放进度监听
     * @return 是否播放成功
     */
    public static boolean playFile(String path, ProgressListener listener) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("file path is null!!!");
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            playing = true;
            paused = false;
            completed = false;
            // Read once after prepare, so the completion callback and every progress report use
            // the same total length in milliseconds.
            final int duration = player.getDuration();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playing = false;
                    completed = true;
                    listener.onCompleted(duration);
                    Log.w(" MediaPlayer 播放", "onCompletion: 播放完成.!!!!!!!");
                }
            });
            while (playing) {
                // The null check lets stop() drop the player while this loop runs; while paused,
                // no progress is sent.
                if (!paused && player != null) {
                    listener.onProgress(duration, player.getCurrentPosition());
                    Thread.sleep(200);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(" MediaPlayer 播放", "播放失败");
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 音频暂停播放
     */
    public static void pause() {
        if (player != null) {
            paused = true;
            player.pause();
        }
    }

    /**
     * 设置当前播放进度
     *
     * @param percent 播放进度 [0,100]
     */
    public static void seekToPercent(float percent) {
        if (player != null) {
            if (percent == 100) {
                completed = true;
            }
            // Maps a 0-100 percentage onto milliseconds: 25 percent of a 200000 ms file gives
            // seekTo(50000).
            int position = (int) (percent * player.getDuration() / 100.0f);
            player.seekTo(position);
        }
    }

    public static boolean isCompleted() {
        return completed;
    }

    public interface ProgressListener {

        void onProgress(int duration, int currentPosition);

        void onCompleted(int totalTime);
    }

}
