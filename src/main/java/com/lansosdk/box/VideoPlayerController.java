/*
 * Wraps a VideoPlayer with an integer state code and defers settings made before the player
 * exists. The state moves from 0 (idle) to 1 after prepareAsync, to 2 when PreparedHandler runs,
 * to 3 on start, 4 on pause, 5 on completion and -1 on error. When a player exists, release and
 * stop return the state to 0. Volume, looping, surface and seek position given before there is a
 * prepared player are stored and applied by open or PreparedHandler, and the package-private
 * fields are written by the listener classes this controller installs.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Surface;

import com.lansosdk.videoplayer.OnLSOPlayerBufferingUpdateListener;
import com.lansosdk.videoplayer.OnLSOPlayerCompletionListener;
import com.lansosdk.videoplayer.OnLSOPlayerErrorListener;
import com.lansosdk.videoplayer.OnLSOPlayerInfoListener;
import com.lansosdk.videoplayer.OnLSOPlayerPreparedListener;
import com.lansosdk.videoplayer.OnLSOPlayerSeekCompleteListener;
import com.lansosdk.videoplayer.OnLSOPlayerVideoSizeChangedListener;
import com.lansosdk.videoplayer.VideoPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 播放器封装的类.
 */
public final class VideoPlayerController {

    /**
     * Created by open and set back to null by release and stop; most calls check it or isPlayable
     * first.
     */
    VideoPlayer player = null;
    int playerState = 0;

    int videoWidth;
    int videoHeight;
    int videoSarNum;
    int videoSarDen;


    private static final int[] STATE_CODES = {0, 1, 2, 4, 5};
    private int stateCodeIndex = 0;
    private int targetStateCode = STATE_CODES[0];
    private Context appContext;

    private boolean sarEnabled = true;
    private boolean looping1Enabled = true;
    private boolean frameDropEnabled = true;

    Surface surface = null;


    private float playbackSpeed = 1.0F;
    private float pendingSpeed = 0.0F;

    private boolean seekInProgress = false;


    private OnLSOPlayerVideoSizeChangedListener videoSizeHandler = new VideoSizeHandler(this);

    private OnLSOPlayerPreparedListener preparedHandler = new PreparedHandler(this);

    OnLSOPlayerCompletionListener userCompletionListener;

    private OnLSOPlayerCompletionListener completionHandler = new CompletionHandler(this);

    private OnLSOPlayerInfoListener infoHandler = new InfoHandler( this);

    private OnLSOPlayerErrorListener errorHandler = new ErrorHandler(this);

    private OnLSOPlayerBufferingUpdateListener bufferingHandler = new BufferingHandler(this);

    /**
     * Kept across release and stop, so open can recreate the player from the same source.
     */
    private Uri sourceUri;
    private boolean looping = false;

    private float volume = 1.0F;
    OnLSOPlayerPreparedListener userPreparedListener;
    /**
     * Seek position deferred until prepare; 0 means none, so a deferred seek to 0 is not replayed.
     */
    int pendingSeekPosition;
    int bufferPercent;
    private OnLSOPlayerSeekCompleteListener userSeekCompleteListener;

    private BoxMediaInfo mediaInfo;

    boolean prepared;
    /**
     * 播放器生成,需要一个context
     *
     * @param context
     */
    public VideoPlayerController(Context context) {
        appContext = context.getApplicationContext();
        videoWidth = 0;
        videoHeight = 0;
        playerState = 0; // IDLE
    }

    /**
     * 判断播放器是否可以进行操作,如seek, start.
     *
     * @return true表示 播放器处于正常状态,可以接受操作.
     */
    private boolean isPlayable() {
        // Playable from state 2 on: prepared, playing, paused and completed qualify, while idle,
        // preparing and error do not.
        return (player != null) && playerState != -1
                && playerState != 0 && playerState != 1;
    }

    /**
     * 创建播放器, 设置数据源并异步准备.
     */
    public final void open() {
        // Requires a source from setDataSource or setDataSourceLazy; audio focus is requested
        // before the player is built.
        if (sourceUri == null) {
            LSOLog.e("mUri==mull, open video error.");
            return;
        }
        AudioManager audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        try {

            if (sourceUri != null) {

                // An existing player is reset and released first, so calling open again replaces
                // it.
                if (player != null) {
                    player.reset();
                    player.release();
                }
                player = new VideoPlayer();
                player.setOption(4, "opensles", 0);
                player.setOption(4,"overlay-format", 842225234L);

                player.setOption(4, "framedrop", 1);
                //needs to call start() in order to start displaying the video.
                player.setOption(4, "startPreview-on-prepared", 0);

                player.setOption(1, "http-detect-range-support", 0);

                player.setOption(2, "skip_loop_filter", 48);
            }


            player.setOnPreparedListener(preparedHandler);
            player.setOnVideoSizeChangedListener(videoSizeHandler);
            player.setOnCompletionListener(completionHandler);
            player.setOnErrorListener(errorHandler);
            player.setOnInfoListener(infoHandler);
            player.setOnBufferingUpdateListener(bufferingHandler);
            // The user's seek listener is installed directly, so seek completion does not change
            // the controller's state.
            player.setOnSeekCompleteListener(userSeekCompleteListener);
            player.setOnPlayerFrameUpdateListener(null);

            bufferPercent = 0;
            player.setDataSource(appContext, sourceUri);


            if(playbackSpeed !=1.0f){
                player.setSpeed(playbackSpeed);
            }
            // Values stored while no player existed are applied here, before preparation starts.
            player.setVolume(volume, volume);
            player.setLooping(looping);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            // State 1 means preparing; PreparedHandler later moves it to 2.
            playerState = 1;

        } catch (IOException e) {
            // A failure leaves the state at -1 through errorHandler, and the new player is kept
            // rather than released.
            LSOLog.e("Unable to open content: " + sourceUri, e);
            playerState = -1;
            errorHandler.onError(player,
                    1, 0);
            return;
        } catch (IllegalArgumentException e) {
            LSOLog.e("Unable to open content: " + sourceUri, e);
            playerState = -1;
            errorHandler.onError(player,
                    1, 0);
            return;
        }
    }

    /**
     * If current player not ready, will set to player when created.
     *
     * @param leftVolume   left channel volume
     * @param rightVolume  right channel volume.
     */
    public final void setVolume(float leftVolume, float rightVolume) {
        // Example: setVolume(0.2f, 0.8f) with no player stores 0.2, and open later applies 0.2 to
        // both channels.
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        } else {
            volume = leftVolume;
        }
    }

    /**
     * Seek to a position.
     * If current video not playable, will be set after prepared.
     *
     * @param msec position to seek to.
     */
    public final void seekTo(int msec) {
        // Before preparation the position is only stored, and PreparedHandler calls seekTo again
        // once the state is 2, which clears it. For example, seekTo(1500) while preparing seeks to
        // 1500 ms after prepare.
        if (isPlayable()) {
            player.seekTo(msec);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = msec;
        }
    }

    /**
     * set surface to display.
     *
     * @param surface Surface to display.
     */
    public final void setSurface(Surface surface) {
        // A surface set while a player exists goes straight to it and is not stored; only one set
        // while no player exists is handed over by PreparedHandler.
        if (player != null) {
            player.setSurface(surface);
        } else {
            this.surface = surface;
        }
    }

    /**
     * set when current video playComplect listener.
     *
     * @param listener change to listener.
     */
    public final void setCompletionListener(OnLSOPlayerCompletionListener listener) {
        // Called by CompletionHandler after the state becomes 5.
        userCompletionListener = listener;
    }

    /**
     * set when current video Prepared listener.
     *
     * @param listener change to listener.
     */
    public final void setPreparedListener(OnLSOPlayerPreparedListener listener) {
        userPreparedListener = listener;
    }

    /**
     * set when current video Seek listener.
     *
     * @param listener change to listener.
     */
    public final void setSeekCompleteListener(OnLSOPlayerSeekCompleteListener listener) {
        // Applied at once when a player exists and again by every open.
        userSeekCompleteListener = listener;
        if (player != null) player.setOnSeekCompleteListener(userSeekCompleteListener);
    }

    /**
     * Set the player dataSource if current Player is idle; the file is checked first.
     *
     * @param path (local path or url)
     * @throws FileNotFoundException
     */
    public final void setDataSource(String path)
            throws FileNotFoundException {
        // Ignored unless idle. The path must pass BoxMediaInfo.prepare; otherwise
        // FileNotFoundException is thrown with the media info text and the source is unchanged.
        if (playerState == 0) {
            mediaInfo = new BoxMediaInfo(path);
            if (mediaInfo.prepare()) {
                sourceUri = Uri.parse(path);
                pendingSeekPosition = 0;
            } else {
                throw new FileNotFoundException(mediaInfo.toString());
            }
        }
    }

    /**
     * Set the player dataSource if current Player is idle.
     *
     * @param path (local path or url)
     */
    public final void setDataSourceLazy(String path) {
        // Same as setDataSource but without checking the media, so a bad path only fails later in
        // open.
        if (playerState == 0) {
            sourceUri = Uri.parse(path);
            pendingSeekPosition = 0;
        }
    }

    /**
     * open a looping.
     *
     * @param looping
     */
    public final void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        } else {
            this.looping = looping;
        }
    }

    /**
     * Release the source info or other what current player open or set
     */
    public final void release() {
        // Release and stop both drop the player, return to idle and abandon audio focus; the
        // source is kept for a later open.
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            playerState = 0;
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE))
                    .abandonAudioFocus(null);
        }
    }

    /**
     * 开始播放; 如果播放器还不能操作且处于空闲状态, 则清除待跳转的位置.
     */
    public final void start() {
        // Starts only once prepared. In any other state it does not open the player, and when idle
        // with a source it just clears the pending seek.
        if (isPlayable()) {
            player.start();
            playerState = 3; // PLAYING
        } else {
            if (sourceUri != null && playerState == 0) { // IDLE
                sourceUri = sourceUri;
                pendingSeekPosition = 0;
            }
        }
    }

    /**
     * 暂停播放<br>
     * 判断正在播放,则暂停,并修改状态.
     */
    public final void pause() {
        // Acts only while actually playing; a playable player that is not playing keeps its state,
        // and a non-playable one just logs.
        if (isPlayable()) {
            if (player.isPlaying()) {
                player.pause();
                playerState = 4; // PAUSED
            }
        } else {
            LSOLog.e(" pausePlayer error .mCurrentState is:" + playerState);
        }
    }

    /**
     * Stop the player's play back
     */
    public final void stop() {
        // Unlike release, the player is stopped rather than reset before being released.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playerState = 0; // IDLE
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE))
                    .abandonAudioFocus(null);
        }
    }

    /**
     * 判断是否正在播放<br>
     * 如果正在播放,返回true,否则返回false
     *
     * @return true if is playing
     */
    public final boolean isPlaying() {
        return isPlayable() && player.isPlaying();
    }

    /**
     * 获取当前播放到什么位置.
     *
     * @return
     * @see #getPlaybackPosition()
     */
    public final long getCurrentPositionUs() {
        if (isPlayable()) {
            // Converts milliseconds to microseconds: 1500 ms gives 1,500,000.
            return player.getCurrentPosition()*1000L;
        } else {
            return 0L;
        }
    }

    /**
     * get current position.
     *
     * @return int 当前播放到的位置
     */
    public final int getPlaybackPosition() {
        if (isPlayable()) {
            // Returns 0 unless isPlayable holds, and AudioPlayer2.getPosition passes this value
            // on.
            return (int) player.setLanSongPosition();
        }else{
            return 0;
        }
    }

}
