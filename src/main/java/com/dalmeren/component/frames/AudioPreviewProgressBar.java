/*
 * A playback bar with a play/pause button, elapsed and total time labels, and a 0–100 seek bar.
 * setPlayer stores the player and the total length. updateProgress is then fed positions that move
 * the labels and the bar, except while the user drags. Drags go to the IDragListener as fractions
 * from 0 to 1 on start, on each move and on release. The button switches the player between
 * pausing and continuing or restarting.
 */
package com.dalmeren.component.frames;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;
import com.valnero.animation.widget.DrawPadViewPlayer;

import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

/**
 * 播放声音使用的进度条
 */
public class AudioPreviewProgressBar extends FrameLayout implements IPlayerController {

    private TextView playTimeView; // 播放到了哪里
    private TextView totalTimeView; // 总时长
    private ImageButton playButton; // 暂停播放的按键
	private SeekBar progressBar;
	private DrawPadViewPlayer player;
    // 音频总长度
	
	private long durationMs;
	
    // 是否在拖动进度条
	private boolean dragging;
	/**
	 * Receives drag start, each user move and the release, each with a position given as a
	 * fraction of the bar.
	 */
	private IDragListener dragListener;

	public AudioPreviewProgressBar(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
    /**
     * 初始化操作
     */
	public AudioPreviewProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

   private void togglePlayback() {
        if (null == player) {
            return;
        }

        if (this.player.isPlaying()) {
            this.player.pause();
            setPlayPauseViewIcon(false);
        } else {
            // When continuePlay returns false, playback did not resume, so restart is called
            // instead.
            if (!this.player.continuePlay()) {
                showPlayIcon();
                this.player.restart();
            }
            setPlayPauseViewIcon(true);
        }
    }

    public void showPlayIcon() {
        setPlayPauseViewIcon(true);
    }

    public void showPauseIcon() {
        setPlayPauseViewIcon(false);
    }

    public boolean isDragging() {
        return dragging;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_preview_progressbar, this, true);
        playTimeView = (TextView) findViewById(R.id.playTimeText);
        totalTimeView = (TextView) findViewById(R.id.totalTimeText);
        playButton = (ImageButton) findViewById(R.id.playImage);
        progressBar = (SeekBar) findViewById(R.id.progressSeekbar);

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts the 0–100 bar value back to a time. With durationMs 120, progress
                    // 50 gives 60, which is shown as "01:00".
                    playTimeView.setText(formatTime((long) (progress * durationMs * 1.0 / 100)));
                    if (dragListener != null) {
                        dragListener.onDragging(progress * 1.0f / 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this flag is set, updateProgress ignores player updates, so the thumb is
                // not pulled away from the finger.
                dragging = true;
                if (dragListener != null) {
                    dragListener.onDragBegin();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (dragListener != null) {
                    dragListener.onDragEnd(seekBar.getProgress() * 1.0f / 100);
                }
            }
        });

        // Starts with the same icon that setPlayer and showPlayIcon use.
        this.setPlayPauseViewIcon(true);
    }
    
   /**
    * 声音播放器
    * @param durationMs 音频总长度
    */
    public void setPlayer(DrawPadViewPlayer player, long durationMs) {
        this.durationMs = durationMs;
        this.player = player;
        this.totalTimeView.setText(formatTime(durationMs));
        this.setPlayPauseViewIcon(true);
    }

    @Override
    public void setProgress(float progress) {
       // Only logs; the bar is moved through updateProgress.
       Log.d("TAG", "setProgress: " + progress);
    }

    @Override
    public void pause() {
        showPauseIcon();
    }

    public void updateProgress(float progress) {
        if (dragging) {
            return;
        }

        // Keeps the divisor positive so the percentage below never divides by zero.
        if (this.durationMs <= 0) {
            this.durationMs = 1;
        }

        int ms = (int) progress;
        playTimeView.setText(formatTime(ms));
        // Gives the percentage of the total: progress 30 with durationMs 120 gives 25.
        progressBar.setProgress((int) ((progress / durationMs) * 100));
    }

    public void setDragListener(IDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setPlayPauseViewIcon(boolean isPlay) {
        playButton.setImageResource(isPlay ? R.drawable.edit_on_ico : R.drawable.edit_off_ico);
    }

    public void initExecutors() {
        // Cancels pending tasks in both executor utilities, passing true as the second flag to the
        // background one.
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }

    private String formatTime(long timeMs) {
        // Zero or negative input shows "00:00".
        if (timeMs <= 0) {
            return "00:00";
        } else {
            int timeInt = (int) timeMs;
            // The value is split by 60 twice, so 125 gives 2 and 5 and is shown as "02:05". Once
            // the first part reaches 60, which is at 3600 or more, the text is capped at "59:59".
            int second = timeInt / 60;
            if (second < 60) {
                timeInt = timeInt % 60;
                return formatTwoDigits(second) + ":" + formatTwoDigits(timeInt);
            } else {
                return "59:59";
            }
        }
    }

    private String formatTwoDigits(int num) {
        // Pads 0–9 with a leading zero. Other values, negatives included, are printed as they are.
        if (num >= 0 && num < 10) {
            return "0" + Integer.toString(num);
        } else {
            return num + "";
        }
    }

}
