/*
 * Shows a picked piece of music or a recording, using a layout with a name, an mm:ss duration and
 * a delete button. setMusic fills in the two texts. A click on delete passes whatever the duration
 * text currently shows to the listener, if one is set.
 */
package com.dalmeren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;

/**
 * 录音或选好的配乐：显示名称和时长，点删除按钮时回调
 */
public class RecordFinishView extends FrameLayout {

    public interface OnViewClickListener {
        /**
         * @param duration 显示的时长文字
         */
        void onDelete(String duration);
    }

    private final TextView nameText;
    private final TextView durationText;
    private OnViewClickListener listener;

    public RecordFinishView(Context context) {
        this(context, null);
    }

    public RecordFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_record_finish_view, this);
        nameText = findViewById(R.id.tv_song);
        durationText = findViewById(R.id.tv_duration);
        findViewById(R.id.delete).setOnClickListener(v -> {
            if (listener != null) {
                // The text is passed as displayed, which may be the capped video length set in
                // setMusic.
                listener.onDelete(durationText.getText().toString());
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * 时长超过视频时只按视频时长显示，因为超出的部分不会用到
     */
    public void setMusic(Music music, int videoDurationMs) {
        nameText.setText(music.getName());
        int durationMs = music.getDuration();
        // The cap applies only when the video length is known (above 0); an unknown music duration
        // of 0 or less also takes the video's. Music of 200000 ms with a 15000 ms video shows
        // 15000 ms.
        if (videoDurationMs > 0 && (durationMs <= 0 || durationMs > videoDurationMs)) {
            durationMs = videoDurationMs;
        }
        // Integer division drops the milliseconds, so 15999 ms is formatted as 15 seconds.
        durationText.setText(TimeDateUtils.timeToMMSS(durationMs / 1000));
    }
}
