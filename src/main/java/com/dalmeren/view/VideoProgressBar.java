/*
 * Shows a horizontal media timeline: thumbnail frames for a video, or placeholder items for audio
 * only, with a play/pause button, current and total time labels, and an editable caption strip.
 * setMedia has to run first. It stores the player, reads the duration through MediaInfo and sizes
 * the thumbnail list at 40 dp per two seconds, which later gives setCaptions its pixels-per-second
 * scale. Scrolling the surrounding scroll view reports scrollX divided by the list width to the
 * drag listener, and seekToSeconds moves the scroll the other way during playback. Touches inside
 * the caption strip are intercepted and handled in onTouchEvent. There they drag the left or right
 * slider or, after a long press, shift every caption by the finger delta measured from snapshots
 * taken at touch-down.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.component.adapters.ThumbAdapter;
import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.data.Caption;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;
import com.valnero.animation.widget.DrawPadViewPlayer;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * As the player controller it reports the user's scroll state through isDragging, and pause
 * records the scroll position and switches the icon; setProgress has an empty body.
 */
public class VideoProgressBar extends RelativeLayout implements IPlayerController {
    private RecyclerView thumbList;
    private ThumbAdapter thumbAdapter;
    /**
     * Holds Bitmaps in the video case and Integer indices in the audio-only case, hence the Object
     * element type; the same list is handed to ThumbAdapter.
     */
    private ArrayList<Object> thumbs = new ArrayList<>();
    private String audioPath, videoPath;
    private TextView playTimeText, totalTimeText;
    private ImageButton playImage;
    private IDragListener dragListener;
    private boolean dragging = false;
    /**
     * Scroll offset recorded by savePositionAndPause, replayed as a fraction of the list width
     * when playback has to restart from the beginning.
     */
    private int savedScrollX;
    private CustomHorizontalScrollView scrollView;
    /**
     * Last state seen by the scroll listener; onDragBegin fires only on the IDLE to TOUCH_SCROLL
     * transition.
     */
    private CustomHorizontalScrollView.ScrollState scrollState = CustomHorizontalScrollView.ScrollState.IDLE;
    private CaptionListView captionListView;
    private ArrayList<Caption> captions = new ArrayList<>();
    private CaptionsListener captionsListener;
    private DrawPadViewPlayer player;
    private MediaInfo mediaInfo;
    /**
     * In seconds: it is passed to formatTime as seconds and multiplied by 1000 to get the end time
     * for frame extraction.
     */
    private float totalDuration;

    // -2表示左侧滑块，-3表示右侧滑块，不小于0表示按在字幕上，其余表示未按中
    private int pressedSlider = -1;

    /**
     * Slider edges as they were at touch-down; each move positions the slider from these edges
     * plus the total finger delta, not incrementally.
     */
    private RectF leftSliderRect, rightSliderRect;
    /**
     * Raw screen X at touch-down, the base for deltaX in every later move.
     */
    private float touchDownX;

    private Handler handler = new Handler();
    private Vibrator vibrator;
    /**
     * Posted when a caption itself is pressed; if it runs before being removed (finger moved more
     * than 20 px, lifted or cancelled), it switches the caption view into whole-track drag mode
     * and vibrates.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            captionListView.setTotalDragEnable(true);
            captionListView.postInvalidate();

            // 震动
            if (vibrator.hasVibrator()) {
                // 震动100ms
                vibrator.vibrate(100);
            }
        }
    };

    public VideoProgressBar(Context context) {
        super(context);
        init();
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Turns whole seconds into HH:MM:SS; zero or negative gives all zeros and more than 99 hours
     * is clamped. Example: 3725 gives min 62, hour 1, min 2, sec 3725 - 3600 - 120 = 5, so
     * "01:02:05".
     */
    public static String formatTime(long sec) {
        if (sec <= 0)
            return "00:00:00";
        int min = (int) sec / 60;
        int hour = 0;
        if (min < 60) {
            sec = sec % 60;
            return "00:" + formatTwoDigits(min) + ":" + formatTwoDigits((int) sec);
        } else {
            hour = min / 60;
            if (hour > 99)
                return "99:59:59";
            min = min % 60;
            sec -= hour * 3600 + min * 60;
            return formatTwoDigits(hour) + ":" + formatTwoDigits(min) + ":" + formatTwoDigits((int) sec);
        }
    }

    /**
     * Pads 0 to 9 with a leading zero; negative values and values of 10 or more are returned as
     * they are.
     */
    private static String formatTwoDigits(int digits) {
        if (digits < 10 && digits >= 0) {
            return "0" + Integer.toString(digits);
        } else {
            return "" + digits;
        }
    }

    private void init() {
        // Inflated without a parent, so the root's layout attributes are not applied; the explicit
        // full-width, wrap-content params are given when adding it instead.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_bar, null, false);
        addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Margins of half the screen width, minus 50 dp on the left and 5 dp on the right, let the
        // list's start and end scroll up to the middle of the screen, so scrollX measures a
        // position along the list.
        int listPaddingLeft = ScreenUtils.getScreenWidth(getContext()) / 2 - ScreenUtils.dpToPx(getContext(), 50);
        int listPaddingRight = ScreenUtils.getScreenWidth(getContext()) / 2 - ScreenUtils.dpToPx(getContext(), 5);

        thumbList = (RecyclerView) v.findViewById(R.id.thumb_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        thumbAdapter = new ThumbAdapter(getContext(), thumbs);
        thumbList.setAdapter(thumbAdapter);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
        lp.leftMargin = listPaddingLeft;
        lp.rightMargin = listPaddingRight;
        thumbList.setLayoutParams(lp);

        // The caption view is full width with no margin and gets the left offset as padding
        // instead, so its drawing lines up with the thumbnails while its bounds, used for touch
        // interception, cover the whole row.
        captionListView = (CaptionListView) v.findViewById(R.id.caption_list_view);
        lp = (LinearLayout.LayoutParams) captionListView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.leftMargin = 0;
        captionListView.setLayoutParams(lp);
        captionListView.setPaddingLeft(listPaddingLeft);

        playTimeText = (TextView) v.findViewById(R.id.playTimeText);
        totalTimeText = (TextView) v.findViewById(R.id.totalTimeText);

        playImage = (ImageButton) this.findViewById(R.id.playImage);
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClick(v);
            }
        });

        scrollView = (CustomHorizontalScrollView) v.findViewById(R.id.scroll_view);
        // The fraction sent to the listener is scrollX over the list width, e.g. 300 px of 1200 px
        // gives 0.25; any non-IDLE state other than the initial touch, including FLING, reports
        // onDragging.
        scrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState newScrollState) {
                // 开始拖动
                if (scrollState == CustomHorizontalScrollView.ScrollState.IDLE && newScrollState == CustomHorizontalScrollView.ScrollState.TOUCH_SCROLL) {
                    dragListener.onDragBegin();
                }
                // 拖动结束
                else if (newScrollState == CustomHorizontalScrollView.ScrollState.IDLE) {
                    dragListener.onDragEnd(scrollView.getScrollX() * 1.0f / thumbList.getWidth());
                }
                // 正在拖动中
                else {
                    dragListener.onDragging(scrollView.getScrollX() * 1.0f / thumbList.getWidth());
                }

                scrollState = newScrollState;

                // Set during touch scrolling and flinging so seekToSeconds does not move the view
                // under the user's finger.
                if (scrollState == CustomHorizontalScrollView.ScrollState.TOUCH_SCROLL || scrollState == CustomHorizontalScrollView.ScrollState.FLING) {
                    dragging = true;
                } else if (scrollState == CustomHorizontalScrollView.ScrollState.IDLE) {
                    dragging = false;
                }

                // Example: 60 s total, scrollX 300, width 1200 gives 15 s, shown as "00:00:15".
                float duration = totalDuration * scrollView.getScrollX() / thumbList.getWidth();

                playTimeText.setText(formatTime((long) duration));
            }
        });

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Uses the width set in setMedia, e.g. 30 thumbnails at 40 px each is 1200 px; over 60 s that
     * is 20 px per second.
     */
    private float getPixelsPerSecond() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
        return layoutParams.width * 1.0f / totalDuration;
    }

    /**
     * Comes from the player, not from totalDuration, and is 0 before setMedia has supplied a
     * player.
     */
    public float getDuration() {
        if (player != null) {
            return player.getVideoDuration();
        }

        return 0;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void pause() {
        savePositionAndPause();
    }

    @Override
    public void setDragListener(IDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public void setProgress(float percent) {
    }

    public void setPlayPauseViewIcon(boolean showPlay) {
        playImage.setImageResource(showPlay ? R.drawable.edit_on_ico : R.drawable.edit_off_ico);
    }

    /**
     * Compares raw screen coordinates with the caption view's on-screen bounds, so a gesture
     * starting in the caption strip is taken from the scroll view and goes to onTouchEvent; points
     * exactly on the edges pass through.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int[] locations = new int[2];
        captionListView.getLocationOnScreen(locations);
        float x = event.getRawX();
        float y = event.getRawY();

        if (x > locations[0] && x < locations[0] + captionListView.getWidth() && y > locations[1] && y < locations[1] + captionListView.getHeight()) {
            // 拦截字幕编辑区域的事件
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX(), y = event.getRawY();
        float curTouchX = event.getRawX();

        // Set to 1 when a slider or a caption is hit; only then is the player paused.
        int curDragTag = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int[] locations = new int[2];

                captionListView.getLocationOnScreen(locations);

                if (x > locations[0] && x < locations[0] + captionListView.getWidth() && y > locations[1] && y < locations[1] + captionListView.getHeight()) {
                    touchDownX = curTouchX;
                    float relX = x - locations[0];
                    float relY = y - locations[1];
                    // hitTest takes coordinates relative to the caption view, hence the
                    // subtraction of its screen position.
                    pressedSlider = captionListView.hitTest(relX, relY);
                    if (pressedSlider == -2) {
                        leftSliderRect = captionListView.getLeftSliderPos();
                        curDragTag = 1;
                    } else if (pressedSlider == -3) {
                        rightSliderRect = captionListView.getRightSliderPos();
                        curDragTag = 1;
                    } else if (pressedSlider > -1) {
                        curDragTag = 1;

                        // 长按超时之后如果手指没有大的移动才触发长按
                        handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }

                    if (curDragTag == 1) {
                        player.pause();
                        setPlayPauseViewIcon(false);
                    }

                    // 保存现场
                    captionSnapshots.clear();
                    // Copies of every caption taken at each touch-down, in the same order as
                    // captions; whole-track moves are computed from these originals plus the total
                    // delta, so repeated MOVE events do not add up.
                    for (int i = 0; i < captions.size(); i++) {
                        captionSnapshots.add(captions.get(i).copy());
                    }

                    // Consuming the down event makes the rest of this gesture come to this view.
                    return true;
                }

                // A down event outside the strip falls through to the default handling.
                break;
            }

            case MotionEvent.ACTION_MOVE:
            // MOVE and UP share this path, so the lift position is applied as the final drag step
            // as well.
            case MotionEvent.ACTION_UP: {
                float deltaX = curTouchX - touchDownX;

                // 移动超过一定距离就取消长按
                if (Math.abs(deltaX) > 20) {
                    handler.removeCallbacks(longPressRunnable);
                }

                if (pressedSlider == -2) {
                    // Example: slider left edge 150 at touch-down and a finger move of -30 gives a
                    // drag to 120.
                    captionListView.dragLeftSlider((int) (leftSliderRect.left + deltaX));

                    if (captionsListener != null) {
                        captionsListener.onCaptionsChanged(captions);
                    }
                } else if (pressedSlider == -3) {
                    captionListView.dragRightSlider((int) (rightSliderRect.right + deltaX));

                    if (captionsListener != null) {
                        captionsListener.onCaptionsChanged(captions);
                    }
                } else {
                    // Whole-track drag only applies once the long press has enabled it; e.g. a
                    // snapshot start of 200 with a delta of 35.6 becomes 235, with the delta cut
                    // to whole pixels.
                    if (captionListView.isTotalDragEnable()) {
                        for (int i = 0; i < captions.size(); i++) {
                            Caption caption = captions.get(i);

                            caption.setStart(captionSnapshots.get(i).getStart() + (int) deltaX);
                            captions.get(i).setEnd(captionSnapshots.get(i).getEnd() + (int) deltaX);
                        }

                        captionListView.postInvalidate();

                        if (captionsListener != null) {
                            captionsListener.onCaptionsChanged(captions);
                        }
                    }

                    // Lifting the finger leaves whole-track drag mode, so the next gesture needs a
                    // new long press.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.removeCallbacks(longPressRunnable);

                        captionListView.setTotalDragEnable(false);
                    }
                }

                // Resetting on UP, after the last drag step, keeps a later move without a down
                // event from dragging a slider.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressedSlider = -1;
                }

                break;
            }

            // A cancelled gesture clears the pending long press and the drag mode and redraws;
            // captions keep whatever the last move set.
            case MotionEvent.ACTION_CANCEL: {
                handler.removeCallbacks(longPressRunnable);

                pressedSlider = -1;
                captionListView.setTotalDragEnable(false);
                captionListView.postInvalidate();

                break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 保存滚动位置并显示暂停状态图标
     */
    public void savePositionAndPause() {
        setPlayPauseViewIcon(false);
        savedScrollX = scrollView.getScrollX();
    }

    public void showPlayIcon() {
        setPlayPauseViewIcon(true);
    }

    /**
     * Cancels background and UI-thread tasks registered under the same id string that loadThumbs
     * posts its frames with.
     */
    public void cancelTasks() {
        // 取消视频缩略图的加载
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }

    /**
     * When paused it tries continuePlay; if that fails it restarts from the start and, 200 ms
     * later, reports the saved scroll fraction to the drag listener to move playback back to it.
     * The view's tag records the resulting playing state.
     */
    private void onPlayPauseClick(View view) {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
            setPlayPauseViewIcon(false);
            view.setTag(false);
        } else {
            if (!player.continuePlay()) {
                // 重新从头开始播放一遍
                player.restart();
                showPlayIcon();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dragListener.onDragEnd(savedScrollX * 1.0f / thumbList.getWidth());
                    }
                }, 200);
            }
            setPlayPauseViewIcon(true);
            view.setTag(true);
        }
    }

    /**
     * 设置视频/音频文件路径，至少有一个要设置成功，否则加载失败
     */
    public void setMedia(DrawPadViewPlayer player, String videoPath, String audioPath) {
        this.player = player;
        this.videoPath = videoPath;
        this.audioPath = audioPath;

        if (!TextUtils.isEmpty(videoPath)) {
            mediaInfo = new MediaInfo(this.videoPath);

            if (!mediaInfo.prepare()) {
                return;
            }

            // 取较大值
            totalDuration = mediaInfo.vDuration > mediaInfo.aDuration ? mediaInfo.vDuration : mediaInfo.aDuration;
            totalTimeText.setText(formatTime((long) totalDuration));

            // 每两秒取一帧
            int thumbCount = (int) (totalDuration / 2);
            int listWidth = thumbCount * ScreenUtils.dpToPx(getContext(), 40);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
            lp.width = listWidth;
            thumbList.setLayoutParams(lp);

            // Frames are spread over the whole duration, given here in milliseconds.
            loadThumbs(getContext(), videoPath, thumbCount, 0, (long) (totalDuration * 1000));

            thumbAdapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(audioPath)) {
            mediaInfo = new MediaInfo(this.audioPath);

            if (!mediaInfo.prepare()) {
                return;
            }

            totalDuration = mediaInfo.aDuration;
            totalTimeText.setText(formatTime((long) totalDuration));

            // 每两秒一项
            int thumbCount = (int) (totalDuration / 2);
            int listWidth = thumbCount * ScreenUtils.dpToPx(getContext(), 40);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
            lp.width = listWidth;
            thumbList.setLayoutParams(lp);

            // Audio has no frames, so index placeholders fill the list that the adapter displays.
            for (int i = 0; i < thumbCount; i++) {
                thumbs.add(i);
            }

            thumbAdapter.notifyDataSetChanged();

            // 调整list_container的宽度
            int listPaddingLeft = ScreenUtils.getScreenWidth(getContext()) / 2 - ScreenUtils.dpToPx(getContext(), 50);
            int listPaddingRight = ScreenUtils.getScreenWidth(getContext()) / 2 - ScreenUtils.dpToPx(getContext(), 5);
            View container = (View) findViewById(R.id.list_container);
            FrameLayout.LayoutParams framelayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            framelayoutParams.width = listPaddingLeft + listWidth + listPaddingRight;
            container.setLayoutParams(framelayoutParams);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) captionListView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            captionListView.setLayoutParams(layoutParams);
        }

        setPlayPauseViewIcon(true);
    }

    /**
     * The main area is 95 dp tall with captions and 50 dp without.
     */
    public void setCaptionsVisible(boolean visible) {
        if (visible) {
            captionListView.setVisibility(VISIBLE);
            View mainView = (View) findViewById(R.id.main_view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainView.getLayoutParams();
            lp.height = ScreenUtils.dpToPx(getContext(), 95);
            mainView.setLayoutParams(lp);
        } else {
            captionListView.setVisibility(GONE);

            View mainView = (View) findViewById(R.id.main_view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainView.getLayoutParams();
            lp.height = ScreenUtils.dpToPx(getContext(), 50);
            mainView.setLayoutParams(lp);
        }
    }

    /**
     * An out-of-range index removes nothing, but the caption view is still reset and redrawn.
     */
    public void removeCaption(int index) {
        if (index >= 0 && index < captions.size()) {
            captions.remove(index);
        }

        // 重新设置字幕列表
        captionListView.setCaptions(captions);
        postInvalidate();
    }

    /**
     * Sets the shared Caption.pixelsPerSecond before building captions, skips foreign subtitles,
     * strips newlines so each caption is one line, and replaces any earlier listener.
     */
    public void setCaptions(List<Subtitle> subtitles, CaptionsListener listener) {
        captions.clear();

        Caption.pixelsPerSecond = getPixelsPerSecond();
        for (int i = 0; i < subtitles.size(); ++i) {
            Subtitle subtitle = subtitles.get(i);
            if (subtitle.isforeign())
                continue;

            Caption caption = new Caption();
            caption.setId(subtitle.getId());
            caption.setText(subtitle.getText().replace("\n", ""));
            caption.setStartTimeMs(subtitle.getStartTimeMs());
            caption.setEndTimeMs(subtitle.getEndTimeMs());

            captions.add(caption);
        }

        captionListView.setCaptions(captions);
        captionsListener = listener;
    }

    /**
     * When the file is missing it shows a toast and leaves the current thumbnails. Otherwise it
     * clears them, and each non-null bitmap the extractor delivers is appended on the UI thread in
     * the order it arrives.
     */
    private void loadThumbs(final Context context, String videoPath, int count, long startMs, long endMs) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        thumbs.clear();
        AudioExtractor.extractFrames(videoPath, count, startMs, endMs, new SingleCallback<Bitmap, Integer>() {
            @Override
            public void onSingleCallback(final Bitmap bitmap, Integer seconds) {
                if (bitmap != null) {
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            thumbs.add(bitmap);
                            thumbAdapter.notifyDataSetChanged();
                        }
                    }, 0);
                }
            }
        });
    }

    /**
     * Ignored while the user is scrolling; otherwise the inverse of the listener's fraction, e.g.
     * 15 s of 60 s on a 1200 px list scrolls to 300.
     */
    public void seekToSeconds(float positionSeconds) {
        if (dragging)
            return;

        playTimeText.setText(formatTime((long) positionSeconds));
        int scrollX = (int) (thumbList.getWidth() * positionSeconds / totalDuration);
        scrollView.scrollTo(scrollX, 0);
    }

    /**
     * Receives the live caption list after each slider or whole-track move.
     */
    public interface CaptionsListener {
        void onCaptionsChanged(ArrayList<Caption> captions);
    }

    private ArrayList<Caption> captionSnapshots = new ArrayList<>();
}
