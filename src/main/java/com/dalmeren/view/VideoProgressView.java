/*
 * Shows a strip of video frames that the user scrolls to choose a start time, with labels for the
 * current position, total duration and song name. setVideoPath reads the duration with MediaInfo
 * and requests one frame per whole second. Frames are appended on the UI thread as they arrive,
 * and the adapter refreshes each time. The adapter puts a half-screen spacer at each end so the
 * first and last frames can reach the middle of the screen. The scroll listener adds up horizontal
 * offsets in scrolledPx and turns them into the progress label, and getBegin turns the same offset
 * into milliseconds.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;
import com.lansosdk.videoeditor.MediaInfo;

import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.UiThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoProgressView extends FrameLayout {
    /**
     * frameWidth is the 40 dp width of each frame cell; screenWidth sizes the two end spacers.
     */
    private int screenWidth, frameWidth;
    private TextView progressText, durationText, songText;
    private RecyclerView frameRecycler;
    private FrameAdapter frameAdapter;
    private List<Bitmap> frames = new ArrayList<>();
    /**
     * Stays 0 until setVideoPath prepares a file.
     */
    private long durationMs = 0;
    /**
     * Running sum of every dx the RecyclerView reports, kept here instead of being read back from
     * the list.
     */
    private int scrolledPx = 0;

    public VideoProgressView(@NonNull Context context) {
        this(context, null);
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Milliseconds = scrolledPx / (frameWidth × requested frame count) × duration. For example, 400 px with
     * 40 px cells and 20 frames over 20000 ms gives 10000 ms. The value does not depend on how many frames
     * have loaded so far.
     */
    public long getBegin() {
        return (long) ((scrolledPx * 1f / frameWidth / (durationMs / 1000)) * durationMs);
    }

    public void setSong(String song) {
        songText.setText(song);
    }

    /**
     * Nothing changes if preparation fails. The frame count is whole seconds, e.g. 20500 ms
     * requests 20 frames between 0 and 20500 ms.
     */
    public void setVideoPath(String videoPath) {
        MediaInfo mediaInfo = new MediaInfo(videoPath);
        if (mediaInfo.prepare()) {
            durationMs = mediaInfo.getDurationUs() / 1000;
            durationText.setText(formatTime(durationMs / 1000));
            loadFrames(getContext(), videoPath, (int) durationMs / 1000, 0, durationMs);
        }
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout directly to it.
        inflate(context, R.layout.view_video_progress, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        frameWidth = DisplayUtils.dpToPx(context, 40);
        progressText = findViewById(R.id.tv_progress);
        durationText = findViewById(R.id.tv_duration);
        songText = findViewById(R.id.tv_song);
        frameRecycler = findViewById(R.id.recycler_progress);
        frameAdapter = new FrameAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(linearLayoutManager);
        frameRecycler.setAdapter(frameAdapter);
        frameRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledPx += dx;
                // The same ratio as getBegin, over the requested frame count. Under one second of video
                // the count is zero and the float division gives Infinity or NaN.
                float progress = (scrolledPx * 1f / frameWidth / (durationMs / 1000));
                // Example: 400 px with 40 px cells over a 20 s video gives 0.5, then 0.5 × 20000 /
                // 1000 = 10 s, shown as "00:00:10".
                progressText.setText(formatTime((long) (progress * durationMs / 1000)));
            }
        });
    }

    /**
     * Item count is frames plus two; positions 0 and last are spacers (type 1) and the rest map to
     * frames[position - 1], e.g. 3 frames give 5 items with positions 1 to 3 showing frames 0 to
     * 2.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return frames.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == getItemCount() - 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ImageHolder) {
                ImageView imageView = (ImageView) viewHolder.itemView;
                Bitmap bitmap = frames.get(position - 1);
                // Glide draws the in-memory bitmap center-cropped into the fixed-width cell.
                RequestBuilder glide = (RequestBuilder) Glide.with(imageView)
                        .load(bitmap)
                        .apply(RequestOptions.centerCropTransform());
                glide.into(imageView);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // Spacers are empty Views whose holder sets them to half the screen width.
            if (type == 1) {
                View parent = new View(viewGroup.getContext());
                SpacerHolder holder = new SpacerHolder(parent);
                return holder;
            } else {
                ImageView imageView = new ImageView(viewGroup.getContext());
                ImageHolder holder = new ImageHolder(imageView);
                return holder;
            }
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * When the file is missing it shows a toast and requests nothing. Otherwise each non-null
     * bitmap is appended to frames in delivery order and the whole adapter is refreshed.
     */
    private void loadFrames(final Context context, String videoPath, int count, long startMs, long endMs) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        AudioExtractor.extractFrames(videoPath, count, startMs, endMs, new SingleCallback<Bitmap, Integer>() {
            @Override
            public void onSingleCallback(final Bitmap bitmap, Integer seconds) {
                if (bitmap != null) {
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            frames.add(bitmap);
                            frameAdapter.notifyDataSetChanged();
                        }
                    }, 0);
                }
            }
        });
    }

    /**
     * Same HH:MM:SS rules as the other timeline view, e.g. 59 gives "00:00:59" and 3600 gives
     * "01:00:00".
     */
    private String formatTime(long sec) {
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

    private String formatTwoDigits(int digits) {
        if (digits < 10 && digits >= 0) {
            return "0" + Integer.toString(digits);
        } else {
            return "" + digits;
        }
    }
}
