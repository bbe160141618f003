/*
 * Shows a horizontal strip of video thumbnails that also serves as a playback progress bar, with
 * play-time and total-time labels and a play/pause button. setVideoSource must be called after
 * construction. It reads the duration from the player, sets the strip's auto-scroll speed, starts
 * background frame extraction whose bitmaps are added to the adapter on the UI thread, and starts
 * auto-scrolling. A user drag on the strip becomes a 0–1 fraction passed to the drag listener. The
 * play button drives the player and keeps the strip's auto-scroll and the icon in step.
 */
package com.dalmeren.component.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;
import com.valnero.animation.widget.DrawPadViewPlayer;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

import java.io.File;

public class VideoPreviewProgressBar extends FrameLayout implements IPlayerController{

    private TextView playTimeText;
    private TextView totalTimeText;
    private ImageButton playImage;
    private AutoPullRecyclerView rvVideoPreview;
    private VideoPreviewAdapter frameAdapter;
    /**
     * Read from the player in setVideoSource and 0 until a non-null player is set. formatTime
     * treats it as seconds, while the thumbnail range multiplies it by 1000.
     */
    private float videoDuration;
    /**
     * True from the moment a user drag begins until the strip goes idle again; reported through
     * isDragging.
     */
    private boolean dragging;
    /**
     * Called after each play-button toggle; it is not attached as a click listener on this view.
     */
    private View.OnClickListener clickListener;
    private IDragListener dragListener;
    private DrawPadViewPlayer player;
    private String videoPath;
    private Context context;
    public VideoPreviewProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Reads the duration from the player on every call rather than using the cached videoDuration.
     * Returns 0 when no player has been set.
     */
    public float getDuration(){
        if(player != null)
            return player.getVideoDuration();

        return 0;
    }

    public FrameLayout getFrameLayout(){
        return findViewById(R.id.frameLayout);
    }

    public View getLineView(){
        return findViewById(R.id.positionImage);
    }

    public TextView getPlayTimeText() {
        return playTimeText;
    }

    public AutoPullRecyclerView getRvVideoPreview(){
        return rvVideoPreview;
    }


    @Override
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Stops only the strip's auto-scroll and shows the paused icon; the player itself is not
     * paused here.
     */
    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void setDragListener(IDragListener dragListener){
        this.dragListener = dragListener;
    }

    /**
     * Overrides View.setOnClickListener without calling super, so the listener is never attached
     * to this view. It runs only from the play button, after playback has been toggled.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * True selects edit_on_ico and false selects edit_off_ico. Callers pass true when playback
     * runs or resumes, and false when it pauses or a drag starts.
     */
    public void setPlayPauseViewIcon(boolean playPauseButtonShouldShowPlayIcon) {
        playImage.setImageResource(playPauseButtonShouldShowPlayIcon ? R.drawable.edit_on_ico : R.drawable.edit_off_ico);
    }

    /**
     * The scroll listener passes values computed as scroll offset over scrollable range, so 0 is
     * the start of the strip and 1 is its end.
     */
    @Override
    public void setProgress(float progress){
        rvVideoPreview.setProgress(progress);
    }

    public void setTotalTimeTextVisiable(int visiable){
        totalTimeText.setVisibility(visiable);
    }

    public VideoPreviewProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Restarts the player when one is set, then jumps the strip back to its first frame before
     * resuming auto-scroll, so both begin together.
     */
    public void restartPlayback(){
        if (player != null) {
            player.restart();
        }
        rvVideoPreview.scrollToPosition(0);
        rvVideoPreview.startAutoPull();
        setPlayPauseViewIcon(true);
    }
    public void pausePlayback(){
        rvVideoPreview.stopAutoPull();
        setPlayPauseViewIcon(false);
    }

    /**
     * Inflates the layout into this view and caches the child views. It must run before anything
     * else, because every other method dereferences these fields.
     */
    private void initView(Context context){
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_video_preview_progressbar, this, true);
        this.context = context;

        playTimeText = findViewById(R.id.playTimeText);
        totalTimeText = findViewById(R.id.totalTimeText);
        playImage = findViewById(R.id.playImage);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClicked(v);
            }
        });
        rvVideoPreview = findViewById(R.id.frameRecyclerView);

        frameAdapter = new VideoPreviewAdapter(context);
        rvVideoPreview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvVideoPreview.setAdapter(frameAdapter);
        rvVideoPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The fraction scrolled is offset / (range - extent). For example, range 2000 px,
                // extent 1000 px and offset 250 px give 0.25.
                int width = recyclerView.computeHorizontalScrollExtent();  //每页中item的宽
                int range = recyclerView.computeHorizontalScrollRange();   //所有item的宽
                int offset = recyclerView.computeHorizontalScrollOffset(); //滑动过的距离
                float percent = offset * 1f / (range - width);
                // State 0 is RecyclerView's idle state, reached when a drag, or the fling after
                // it, stops. The settling state 2 is not handled, so the position is reported
                // once, when scrolling ends.
                if (newState == 0) {// 停止滑动
                    Log.e("weiyk", "----->停止滑动 " + percent + " "+(int)(videoDuration*percent));

                    dragging = false;
                    if (dragListener != null){
                        // setProgress and both callbacks run only when a drag listener is set;
                        // without one, the strip just stops and the icon changes.
                        setProgress(percent);
                        dragListener.onDragEnd(percent);
                        dragListener.onStart();
                    }
                    setPlayPauseViewIcon(true);
                } else if (newState == 1) { // 拖动activity上的控件或者正在滑动
                    Log.e("weiyk", "----->开始滑动");
                    dragging = true;
                    if (dragListener != null){
                        dragListener.onPause();
                    }
                    setPlayPauseViewIcon(false);
                }
            }
        });
        // Starts with the playing icon before any source is set.
        setPlayPauseViewIcon(true);
    }


    public void setVideoSource(DrawPadViewPlayer player,String videoPath){
        this.player = player;
        this.videoPath = videoPath;
        if (this.player != null) {
            videoDuration = this.player.getVideoDuration();
        }
        // Example: with frameWidth 120 px and a 10-second duration, max is 5 and speed is 120 * 5
        // / 2 = 300, passed with 10000 as the second argument. With a null player, the duration
        // from an earlier call, or 0, is used.
        int frameWidth = DisplayUtils.dpToPx(40);
        int max = (int)(videoDuration/2);
        int speed = frameWidth * max / 2;
        rvVideoPreview.setSpeed(speed, (long)(videoDuration*1000));
        totalTimeText.setText(formatTime((long) videoDuration));
        // Requests thumbnails for the whole video, from 0 to the duration times 1000, with the
        // duration halved and truncated as the seconds argument.
        loadThumbnails(context,this.videoPath,(int) (videoDuration/2), 0, (long) (videoDuration * 1000));
        setPlayPauseViewIcon(true);
        rvVideoPreview.startAutoPull();
    }

    /**
     * Shows a toast and loads nothing when the path is empty or null, or the file does not exist.
     */
    private void loadThumbnails(final Context context,final String videoPath, final int seconds,
                                long startPosition,
                                long endPosition) {
        if (TextUtils.isEmpty(videoPath) || !(new File(videoPath)).exists()) {
            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Skips extraction once the adapter holds more than two items, so calling setVideoSource
        // again does not add a second set of frames.
        if (frameAdapter.getItemCount() > 2) {
            return;
        }
        AudioExtractor.extractFrames(videoPath, seconds, startPosition, endPosition,
                new SingleCallback<Bitmap,  Integer>() {

                    // Each non-null bitmap is posted to the UI thread under the empty task id
                    // before it touches the adapter; cancelTasks cancels by that same id. Null
                    // bitmaps are dropped.
                    @Override
                    public void onSingleCallback(final Bitmap bitmap, Integer interval) {
                        if (bitmap != null) {
                            UiThreadExecutor.runTask("", new Runnable() {
                                @Override
                                public void run() {
                                    frameAdapter.addBitmap(bitmap);
                                }
                            }, 0L);
                        }
                    }
                });
    }

    /**
     * Does nothing until setVideoSource has supplied a player. When playing, it pauses the player
     * and the auto-scroll. Otherwise it tries continuePlay and falls back to a full restart when
     * that returns false. The button's tag is set to the new playing state before clickListener
     * runs, so the listener can read it.
     */
    private void onPlayPauseClicked(View v) {
        if(player == null) return;
        if (player.isPlaying()) {
            player.pause();
            rvVideoPreview.stopAutoPull();
            setPlayPauseViewIcon(false);
            v.setTag(false);
        } else {
            if(!player.continuePlay()){// 非暂停状态
                restartPlayback();
            }else{
                rvVideoPreview.startAutoPull();
            }
            setPlayPauseViewIcon(true);
            v.setTag(true);
        }
        if(clickListener != null)
            clickListener.onClick(v);
    }

    /**
     * The cast through int drops the fraction; for example, 65.9 shows as 00:01:05.
     */
    public void updatePlayTime(float currentPositon){
        playTimeText.setText(formatTime((long)(int) currentPositon));
    }

    /**
     * Cancels background and UI-thread tasks registered under the empty id, including pending
     * thumbnail posts.
     */
    public void cancelTasks() {
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }

    /**
     * Formats seconds as HH:MM:SS. Under an hour, 125 gives minute 2 and second 5, so 00:02:05.
     * Otherwise, 3725 gives minute 62, hour 1, minute 2 and second 3725 - 3600 - 120 = 5, so
     * 01:02:05. Zero or negative input gives 00:00:00, and 360000 seconds or more (hour above 99)
     * is capped at 99:59:59.
     */
    public static String formatTime(long totalSec) {
        if (totalSec <= 0) {
            return "00:00:00";
        }
        int sec = (int) totalSec;
        int minute = sec / 60;
        if (minute < 60) {
            int second = sec % 60;
            return "00:" + unitFormat(minute) + ":" + unitFormat(second);
        }
        int hour = minute / 60;
        if (hour > 99) {
            return "99:59:59";
        }
        minute = minute % 60;
        int second = (int) (totalSec - hour * 3600 - minute * 60);
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }
    /**
     * Pads 0–9 to two digits; negative values and values of 10 or more are returned unchanged.
     */
    private static String unitFormat(int i) {
        if (i >= 0 && i < 10) {
            return "0" + Integer.toString(i);
        } else {
            return "" + i;
        }
    }
}
