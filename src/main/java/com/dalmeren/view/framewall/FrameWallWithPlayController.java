/*
 * Wraps an inflated frame wall with a play/pause button and a current-time label, and connects
 * them to a DrawPadViewPlayer and an IDragListener. The frame wall's needle value, in
 * milliseconds, is stored in currentValue and shown as hh:mm:ss. Slide start and end report that
 * value in seconds to the drag listener and set the dragging flag that isDragging exposes. The
 * button toggles playback through the player passed to setDrawPadViewPlayer.
 */
package com.dalmeren.view.framewall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;
import com.valnero.animation.widget.DrawPadViewPlayer;

/**
 * 帧墙带播放控制器
 *
 */
public class FrameWallWithPlayController extends LinearLayout implements
		IPlayerController {
	private FrameWallLayout frameWall;
	private ImageButton playButton;
	private TextView playTimeView;
	private long currentValue;
	private DrawPadViewPlayer player;
	/**
	 * True between the frame wall's onSlideStart and onSlideEnd callbacks.
	 */
	private boolean dragging = false;
	private IDragListener dragListener;

	public FrameWallWithPlayController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public FrameWallWithPlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FrameWallWithPlayController(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View.inflate(context,
				R.layout.layout_frame_wall_with_play_controller, this);
		playButton = (ImageButton) findViewById(R.id.playImage);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		playTimeView = (TextView) findViewById(R.id.playTimeText);
		TextView totalTimeText = (TextView) findViewById(R.id.totalTimeText);
		frameWall = (FrameWallLayout) findViewById(R.id.frameWall);
		frameWall
				.setCenterValueChangeListener(new FrameWallRangeBar.CenterValueListener() {
					@Override
					public void onCenterValueChanged(long centerValue) {
						// currentValue stays in milliseconds; the label shows whole seconds.
						currentValue = centerValue;
						playTimeView.setText(formatTime(centerValue / 1000));
					}
				});
		frameWall
				.setSlideListener(new FrameWallRangeBar.SlideListener() {
					@Override
					public void onSlideStart(int mode) {
						dragging = true;
						// dragListener may be unset, in which case the drag is not reported.
						if (dragListener != null) {
							// Reports the last needle value in fractional seconds, not the value
							// of the edge being dragged.
							dragListener.onDragging(currentValue / 1000F);
						}
					}

					@Override
					public void onSlideEnd(int mode) {
						dragging = false;
						if (dragListener != null) {
							dragListener.onDragEnd(currentValue / 1000F);
						}
					}

					@Override
					public void onSlide(int mode, long value) {
					}
				});
		// The four pixel sizes are read from dimension resources and passed in this order.
		frameWall.layoutBars(getResources().getDimensionPixelSize(
				R.dimen.frame_wall_container_height), getResources()
				.getDimensionPixelSize(R.dimen.frame_wall_video_bg_height),
				getResources().getDimensionPixelSize(
						R.dimen.frame_wall_video_snippet_width), getResources()
						.getDimensionPixelSize(
								R.dimen.frame_wall_video_bg_left_offset));
	}

	private void setPlayPauseViewIcon(boolean play) {
		playButton
				.setImageResource(play ? R.drawable.edit_on_ico : R.drawable.edit_off_ico);
	}

	public FrameWallLayout getFrameWall() {
		return frameWall;
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	@Override
	public void pause() {
		setPlayPauseViewIcon(false);
	}

	private void togglePlay() {
		// Without a player, the button does nothing.
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
			setPlayPauseViewIcon(false);
		} else {
			// If continuePlay returns false, restart is called instead; in either case the icon
			// shows the playing state.
			if (!player.continuePlay()) {
				player.restart();
				setPlayPauseViewIcon(true);
			}
			setPlayPauseViewIcon(true);
		}
	}

	@Override
	public void setProgress(float progress) {
		//暂时还没有此功能
	}

	@Override
	public void setDragListener(IDragListener dragListener) {
		this.dragListener = dragListener;
	}
	public void setDrawPadViewPlayer(DrawPadViewPlayer player) {
		this.player = player;
	}
	/**
	 * 格式化显示时间的格式
	 *
	 * @param seconds
	 * @return
	 */
	public static String formatTime(long seconds) {
		// Zero or negative gives 00:00:00, and anything over 99 hours gives 99:59:59. Example:
		// 3725 s gives 01:02:05, and 125 s gives 00:02:05.
		if (seconds <= 0) {
			return "00:00:00";
		}
		int time = (int) seconds;
		int min = time / 60;
		String display = "";
		if (min < 60) {
			int sec = time % 60;
			display = "00:" + padTime(min) + ":" + padTime(sec);
		} else {
			int hour = min / 60;
			if (hour > 99) {
				return "99:59:59";
			}

			min = min % 60;
			int sec = (int) (seconds - hour * 3600 - min * 60);
			display = padTime(hour) + ":" + padTime(min) + ":" + padTime(sec);
		}

		return display;

	}
	private static String padTime(int time) {
		// Pads 0 to 9 to two digits; larger values are printed as they are.
		if (time >= 0 && time < 10) {
			return "0" + time;
		} else {
			return time + "";
		}
	}

}
