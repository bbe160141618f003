/*
 * Overlays playback controls on the video: cover image, title, play button, loading spinner, seek
 * bar and time labels, all acting on the player returned by MediaPlayerHolder. setVideoPlayer must
 * be called before seeking or preparing. The owning VideoPlayer calls onVideoPrepared when
 * playback starts and resetControls on completion or error. A Handler on the creating thread runs
 * delayed UI work. Message 0 hides the title. Message 1 refreshes progress and reschedules itself
 * every 500 ms. Message 2 toggles the control bar, which is used to auto-hide it 3 seconds after
 * it appears.
 */
package com.dalmeren.component.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.dalmeren.util.StringUtils;

/**
 * 这并不是一个共用组件，如果需要使用，请修改代码里对应的资源id
 */
public class VideoMediaController extends RelativeLayout  {

    ProgressBar loadingBar;
    TextView titleText;
    ImageView coverImage;
    ImageView playButton;
    TextView allTimeText;
    TextView useTimeText;
    SeekBar seekBar;
    TextView timeText;
    LinearLayout playControlLayout;

    private VideoPlayer videoPlayer;

    /**
     * True only after the play button has paused a playing video. It lets the next click resume
     * instead of preparing the video from scratch, and is cleared on prepare and on reset.
     */
    private boolean wasPaused;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    titleText.setVisibility(GONE);
                    break;
                case 1:
                    updateProgress();
                    break;
                case 2:
                    toggleControls();
                    break;
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN toggles, and returning true consumes the whole gesture, so a tap
            // shows or hides the controls once.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls();
            }
            return true;
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses playback and stops the progress loop, so the periodic update does not move
            // the thumb while the user drags.
            MediaPlayerHolder.pause();
            uiHandler.removeMessages(1);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar holds a percentage, which is mapped back to milliseconds: progress 25
            // of a 200000 ms video seeks to 50000. Playback then starts even if it was paused
            // before the drag, and updateProgress restarts the loop stopped on touch.
            int curProgress = seekBar.getProgress();
            int pos = videoPlayer.getMediaPlayer().getDuration() * curProgress / 100;
            videoPlayer.getMediaPlayer().seekTo(pos);
            videoPlayer.getMediaPlayer().start();
            updateProgress();
        }
    };
    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three cases. A playing video is paused, and its progress and auto-hide messages are
            // removed. A paused one (wasPaused) resumes, with auto-hide rescheduled in 3 s and the
            // progress loop restarted. Otherwise nothing has been prepared, so the button is
            // swapped for the spinner, VideoPlayer prepares the video, and onVideoPrepared
            // finishes the switch.
            if (MediaPlayerHolder.getPlayer().isPlaying()) { //控件是显示暂停，视频为播放状态
                MediaPlayerHolder.pause();
                uiHandler.removeMessages(2);
                uiHandler.removeMessages(1);
                playButton.setImageResource(R.drawable.ico_player_play);
                wasPaused = true;
            } else {
                if (wasPaused){//控件是显示播放，视频为暂停状态
                    MediaPlayerHolder.start();
                    uiHandler.sendEmptyMessageDelayed(2, 3000);
                    playButton.setImageResource(R.drawable.ico_player_pause);
                    updateProgress();
                    wasPaused = false;
                }else{
                    //控件是显示播放，视频为停止状态
                    playButton.setVisibility(GONE);
                    loadingBar.setVisibility(VISIBLE);
                    videoPlayer.startPlayback();
                }

            }
        }
    };

    public VideoMediaController(Context context) {
        this(context, null);
    }

    public VideoMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Finds the child views and puts them in the idle state before any listener is attached. The
     * same touch listener goes on this layout and on the cover image, so a tap on either toggles
     * the controls.
     */
    private void initView() {
        View v = inflate(getContext(), R.layout.videoplayer_controller, this);
        loadingBar = (ProgressBar) v.findViewById(com.dalmeren.ui.R.id.pb_loading);
        titleText = (TextView) v.findViewById(com.dalmeren.ui.R.id.tv_title);
        coverImage = (ImageView) v.findViewById(com.dalmeren.ui.R.id.iv_cover);
        playButton = (ImageView) v.findViewById(com.dalmeren.ui.R.id.iv_play);
        allTimeText = (TextView) v.findViewById(com.dalmeren.ui.R.id.tv_all_time);
        useTimeText = (TextView) v.findViewById(com.dalmeren.ui.R.id.tv_use_time);
        seekBar = (SeekBar) v.findViewById(com.dalmeren.ui.R.id.seekBar);
        timeText = (TextView) v.findViewById(com.dalmeren.ui.R.id.tv_time);
        playControlLayout = (LinearLayout) v.findViewById(com.dalmeren.ui.R.id.ll_play_control);

        // 重置控件状态
        resetControls();

        setOnTouchListener(touchListener);
        coverImage.setOnTouchListener(touchListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        playButton.setOnClickListener(playClickListener);
    }


    /**
     * Removes every pending message, which stops the progress loop and any pending title hide or
     * control toggle.
     */
    private void clearMessages(){
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The control bar's visibility decides the direction. When showing, the title and button
     * appear at once, and the bar animates in and becomes VISIBLE only when the animation ends,
     * which also schedules the auto-hide in 3 s. When hiding, any pending auto-hide is cancelled
     * first so it cannot reopen the bar, and the bar is set GONE after its exit animation.
     */
    private void toggleControls() {
        if (playControlLayout.getVisibility() == GONE) {
            titleText.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            Animation bottomEnter = AnimationUtils.loadAnimation(getContext(), com.dalmeren.ui.R.anim.bottom_enter);
            bottomEnter.setAnimationListener(new EmptyAnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    playControlLayout.setVisibility(VISIBLE);
                    uiHandler.sendEmptyMessageDelayed(2, 3000);
                }
            });
            playControlLayout.startAnimation(bottomEnter);
        } else {
            uiHandler.removeMessages(2);
            titleText.setVisibility(GONE);
            playButton.setVisibility(GONE);
            Animation bottomExit = AnimationUtils.loadAnimation(getContext(), com.dalmeren.ui.R.anim.bottom_exit);
            bottomExit.setAnimationListener(new EmptyAnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    playControlLayout.setVisibility(GONE);
                }
            });
            playControlLayout.startAnimation(bottomExit);
        }
    }

    /**
     * Pauses without changing the icon or wasPaused, and stops the progress loop and auto-hide.
     */
    public void pausePlayer() {
        MediaPlayerHolder.pause();
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(1);
    }

    /**
     * Calls MediaPlayerHolder.release and drops all pending messages, so no queued tick or toggle
     * runs afterwards.
     */
    public void stopPlayer(){
        MediaPlayerHolder.release();
        clearMessages();
    }

    /**
     * Delegates to MediaPlayerHolder.stop; pending messages are left as they are.
     */
    public void releasePlayer() {
        MediaPlayerHolder.stop();
    }
    /**
     * durationMills is in milliseconds and is shown as MM:SS in timeText; the elapsed label is
     * reset to 00:00.
     */
    private void setDuration(int durationMills) {
        String dur = formatTime(durationMills);
        timeText.setText(dur);
        useTimeText.setText("00:00");

    }
    /**
     * Called by VideoPlayer once the player is prepared and started. The cover fades out over 1 s,
     * the spinner and play button hide, and the icon is set to pause for the next time the
     * controls appear. Any earlier title-hide message is removed before a new one is queued for 2
     * s.
     */
    public void onVideoPrepared() {

        wasPaused = false;

        fadeOut(coverImage, 1000);
        loadingBar.setVisibility(View.GONE);

        playButton.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ico_player_pause);
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, 2000);

        // Needs setVideoPlayer to have been called, because the duration is read through the
        // owning VideoPlayer.
        setDuration(videoPlayer.getMediaPlayer().getDuration());
        updateProgress();
    }

    /**
     * The elapsed time is set first, so it updates even when the duration is 0. In that case the
     * method returns before setting progress and does not reschedule, which ends the loop.
     * Otherwise progress is a percentage (30000 of 120000 ms gives 25), and the next tick is
     * queued 500 ms later.
     */
    public void updateProgress() {
        int currentPosition = MediaPlayerHolder.getPlayer().getCurrentPosition();
        String useTime = formatTime(currentPosition);
        useTimeText.setText(useTime);
        int duration = MediaPlayerHolder.getPlayer().getDuration();
        if (duration == 0) {
            return;
        }

        int progress = currentPosition * 100 / duration;
        seekBar.setProgress(progress);
        uiHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Shows the value followed by a ’ mark, so 5 becomes 5’.
     */
    public void setAllTime(int min) {
        allTimeText.setText(min + "’");
    }

    /**
     * An empty or null URL leaves the cover as it is; otherwise Glide loads the image into it.
     */
    public void setCover(String cover) {
        if (TextUtils.isEmpty(cover)) {
            return;
        }
        coverImage.setVisibility(VISIBLE);
        Glide.with(getContext()).load(cover).into(coverImage);

    }

    public void setTitle(String title) {
        titleText.setText(StringUtils.formatTitle(title));
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives 02:05 and 3725000 ms gives 62:05.
     */
    private String formatTime(int time) {
        // Shows total minutes and seconds of the elapsed milliseconds, independent of time zone.
        int totalSeconds = time / 1000;
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Makes the view visible, then animates alpha from 0 to 1. Fill-after holds the final alpha
     * until the end callback clears the animation.
     */
    private void fadeIn(final View view, long duration) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.setAnimation(anim);
        anim.start();
    }

    /**
     * Sets the view GONE before starting a 1-to-0 alpha animation, so it leaves the layout at
     * once; the animation is cleared when it ends.
     */
    private void fadeOut(final View view, long duration) {
        view.setVisibility(View.GONE);
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.setAnimation(anim);
        anim.start();
    }

    /**
     * Returns the controls to the not-yet-played state. Because wasPaused is false, the next play
     * click prepares the video again. Pending handler messages are not removed here.
     */
    public void resetControls() {

        wasPaused = false;

        titleText.setVisibility(VISIBLE);
        allTimeText.setVisibility(VISIBLE);

        fadeIn(coverImage, 400);
        loadingBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.ico_player_play);
        playControlLayout.setVisibility(GONE);
        useTimeText.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

    }

    /**
     * No-op listener, so the anonymous subclasses above override only onAnimationEnd.
     */
    private class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    /**
     * Runs the play button's click listener as if it were tapped, so the same three-case logic
     * applies.
     */
    public void triggerPlayClick(){
        // 触发播放按钮的点击
        playButton.callOnClick();
    }
}
