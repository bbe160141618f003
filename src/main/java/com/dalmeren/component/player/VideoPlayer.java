/*
 * Hosts a TextureView with its overlay controller and plays one video path through the player
 * returned by MediaPlayerHolder. Settings are chained through the setters. bindSurfaceListener
 * must be called so that playback starts once the texture's surface exists, unless a preview is in
 * progress. startPlayback resets the player, attaches this view's listeners and prepares
 * asynchronously. The prepared, completion and error callbacks then start playback or return the
 * controller to idle, and the size callback fits the video into this view.
 */
package com.dalmeren.component.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalmeren.ui.R;
import com.dalmeren.view.RoundLayout;

public class VideoPlayer extends RoundLayout {

    private TextureView videoView;
    private String videoPath;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private VideoMediaController controller;
    /**
     * When false, the size listener is not registered, so the TextureView keeps its layout size.
     */
    private boolean adjustSize;
    /**
     * When true, completion prepares and plays the video again instead of resetting the controls.
     */
    private boolean looping;
    /**
     * While true, a newly available surface is stored but playback is not started.
     */
    private boolean previewing;

    public VideoPlayer(Context context) {
        this(context, null);
    }


    public VideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are no preview and size adjustment on; looping stays false.
     */
    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        previewing = false;
        adjustSize = true;
        initView();
    }

    /**
     * Links the controller back to this player before resetting it, because the controller reads
     * the media player through this view.
     */
    private void initView() {
        inflate(getContext(), R.layout.videoplayer, this);
        videoView = (TextureView) this.findViewById(R.id.video_view);
        controller = (VideoMediaController) this.findViewById(R.id.mediaController);
        controller.setVideoPlayer(this);
        controller.resetControls();
    }

    public void bindSurfaceListener(){
        videoView.setSurfaceTextureListener(surfaceListener);
    }

    public void releaseController() {
        controller.releasePlayer();
    }

    /**
     * Simulates a play-button click through the controller.
     */
    public void eiditor(){
        controller.triggerPlayClick();
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The surface is kept even while previewing, so a later startPlayback can render to
            // it.
            surface = new Surface(surfaceTexture);
            if (previewing) {
                return;
            }
            startPlayback();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }

    };


    /**
     * 获取播放器
     */
    public MediaPlayer getMediaPlayer(){
        // Null until startPlayback first runs.
        return mediaPlayer;
    }

    public VideoPlayer setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public VideoPlayer setCoverUrl(String coverUrl) {
        controller.setCover(coverUrl);
        return this;
    }

    public VideoPlayer setDurationTime(int min) {
        controller.setAllTime(min);
        return this;
    }

    /**
     * 视频自动适应屏幕(默认真)
     */
    public VideoPlayer setAdjustSize(boolean adjustSize) {
        this.adjustSize = adjustSize;
        return this;
    }

    public VideoPlayer setTitleText(String title) {
        controller.setTitle(title);
        return this;
    }

    public VideoPlayer setLooping(boolean loop){
        this.looping = loop;
        return this;
    }

    /**
     * Fits the video inside this view while keeping its aspect ratio. In a 1000x600 view the ratio
     * is 0.6. A 1920x1080 video (0.5625) is not taller, so it gets width 1000 and height 562. A
     * 1080x1920 video (1.78) is taller, so it gets height 600 and width 337. The TextureView's
     * layout params must be RelativeLayout params for the cast to succeed.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
            //videoView的自身布局参数
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            //播放区域的高宽比
            final float screenRatio = VideoPlayer.this.getHeight() * 1.0f / VideoPlayer.this.getWidth();

            //视频的长宽比
            final float videoRatio = videoHeight * 1.0f / videoWidth;

            if (videoRatio > screenRatio) { //视频过高， 则上下铺满，左右留白
                lp.width = (int) (VideoPlayer.this.getHeight() / videoRatio);
                lp.height = VideoPlayer.this.getHeight();
            } else {  //视频过宽， 则左右铺满， 上下空白
                lp.width = VideoPlayer.this.getWidth();
                lp.height = (int) (lp.width * videoRatio);
            }

            videoView.setLayoutParams(lp);
        }
    };

    /**
     * Shows a toast and returns when no path is set. The player is reset first because
     * setDataSource is only allowed in the idle state. Listeners are attached before prepareAsync,
     * so onPrepared can start playback and notify the controller. Any exception is printed and not
     * rethrown.
     */
    protected void startPlayback() {
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(getContext(), "播放地址不存在~", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            mediaPlayer = MediaPlayerHolder.getPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            if (adjustSize) {
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            controller.onVideoPrepared();
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            controller.resetControls();
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Looping repeats the whole reset-and-prepare sequence rather than seeking back to the
            // start.
            if(looping){
                startPlayback();
            }else{
                controller.resetControls();
            }
        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };

    /**
     * Goes through the controller, which releases the holder's player and clears its pending
     * messages.
     */
    public void stopPlayback() {
        controller.stopPlayer();
    }

    /**
     * 暂停视频
     */
    public void startPreview(){
        // The flag is set first, so a surface that arrives during the preview does not start
        // playback.
        previewing = true;
        controller.pausePlayer();
    }

    /**
     * 重置播放控件
     */
    public void endPreview(){
        // Only clears the flag and resets the controls; playback waits for the next play-button
        // click.
        previewing = false;
        controller.resetControls();
    }
}
