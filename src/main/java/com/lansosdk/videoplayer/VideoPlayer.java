/*
 * Wraps one android.media.MediaPlayer behind a player API whose callbacks hand out the VideoPlayer
 * instead of the raw MediaPlayer. Most setOn...Listener methods wrap the caller's listener in the
 * matching MediaPlayer listener, or clear it when given null. The info and frame-update listeners
 * are different: they are kept in fields and served by the one OnInfoListener installed in the
 * constructor. Control calls pass straight through, so MediaPlayer's state rules apply; for
 * example, a data source must be set and prepared before start. Pixel aspect ratio is reported as
 * 1:1 everywhere.
 */
package com.lansosdk.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * 视频播放器, 用系统的MediaPlayer播放; 回调里交出的是这个VideoPlayer.
 */
public class VideoPlayer {

    /**
     * Created with the object and never replaced, so after release() this VideoPlayer cannot be
     * used again.
     */
    private final MediaPlayer player = new MediaPlayer();

    /**
     * MediaPlayer没有单帧的回调, 这个监听在每次开始显示画面时(MEDIA_INFO_VIDEO_RENDERING_START)调用.
     */
    public interface OnPlayerFrameUpdateListener {
        void onFrameUpdate(VideoPlayer mp);
    }

    /**
     * The info listener installed in the constructor reads these fields, and a null value skips
     * that callback.
     */
    private OnLSOPlayerInfoListener infoListener;
    private OnPlayerFrameUpdateListener frameUpdateListener;

    public VideoPlayer() {
        // Installed once here and never replaced. MediaPlayer keeps only one info listener, so
        // setting another one directly would drop the frame-update hook.
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && frameUpdateListener != null) {
                    frameUpdateListener.onFrameUpdate(VideoPlayer.this);
                }
                // Returns false when no info listener is set, so MediaPlayer treats the event as
                // unhandled; the frame listener's call never changes the result.
                return infoListener != null && infoListener.onInfo(VideoPlayer.this, what, extra);
            }
        });
    }

    /**
     * 原生播放器的选项(分类, 名字, 值). MediaPlayer没有这些选项, 不起作用.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(final OnLSOPlayerPreparedListener listener) {
        // A null listener clears MediaPlayer's own listener instead of wrapping null. Otherwise
        // the wrapper passes this VideoPlayer rather than mp, and the other wrapping setters
        // follow the same pattern.
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(VideoPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnLSOPlayerCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(VideoPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnLSOPlayerErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // When this returns false, MediaPlayer goes on to call its completion listener.
                return listener.onError(VideoPlayer.this, what, extra);
            }
        });
    }

    /**
     * Only stores the field and does not touch MediaPlayer, so the constructor's listener still
     * delivers frame updates.
     */
    public void setOnInfoListener(OnLSOPlayerInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnBufferingUpdateListener(final OnLSOPlayerBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(VideoPlayer.this, percent);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnLSOPlayerSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(VideoPlayer.this);
            }
        });
    }

    /**
     * MediaPlayer的像素宽高比总是1:1.
     */
    public void setOnVideoSizeChangedListener(final OnLSOPlayerVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // MediaPlayer gives no aspect ratio, so 1/1 is passed, matching getVideoSarNum and
                // getVideoSarDen.
                listener.onVideoSizeChanged(VideoPlayer.this, width, height, 1, 1);
            }
        });
    }

    public void setOnPlayerFrameUpdateListener(OnPlayerFrameUpdateListener listener) {
        this.frameUpdateListener = listener;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setSpeed(float speed) {
        // Reads the current PlaybackParams and changes only the speed, so the other parameters are
        // kept. PlaybackParams needs API 23 or later.
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    /**
     * Returns at once; call start only after the prepared listener fires.
     */
    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public void reset() {
        player.reset();
    }

    /**
     * The player field is final and is never recreated, so this VideoPlayer cannot be reused after
     * this call.
     */
    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * 当前播放位置, 毫秒.
     */
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 当前播放位置, 毫秒.
     */
    public long setLanSongPosition() {
        // Returns the same millisecond position as getCurrentPosition, widened to long.
        return player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Fixed at 1, like getVideoSarDen, because MediaPlayer reports no pixel aspect ratio.
     */
    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }
}
