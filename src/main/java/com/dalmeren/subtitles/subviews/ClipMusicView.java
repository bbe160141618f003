/*
 * Shows a RecordView in SHOW mode above a RangeView used to pick a part of the music. The
 * constructor inflates the layout and configures the RecordView from ClipMusicDialog.showData
 * without the middle line or light. setRangeValues later positions the range and attaches the
 * caller's listener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalmeren.text.view.ClipMusicDialog;
import com.dalmeren.text.view.RecordMode;
import com.dalmeren.text.view.RecordView;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.ui.R;

public class ClipMusicView extends LinearLayout {
    private RecordView recordView;
    private RangeView rangeView;

    public ClipMusicView(Context context) {
        this(context, null);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_clip_music, this, true);
        recordView = (RecordView) findViewById(R.id.clip_music_container);
        recordView.setShowMiddleLine(false);
        recordView.setShowLight(false);
        recordView.setShowData(ClipMusicDialog.showData);

        recordView.setModel(RecordMode.SHOW);
        rangeView = (RangeView) findViewById(R.id.rangeView);
        // The range works in fractions of the full duration, and setRangeValues supplies those
        // fractions.
        rangeView.setMinValue(0);
        rangeView.setMaxValue(1);
    }

    public ClipMusicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setRangeValues(int maxDuration, int startTime, int endTime, RangeView.OnRangeChangeListener valueChangeListener) {
        // Multiplying by 1.0f forces float division: with maxDuration 200, startTime 50 and
        // endTime 150 the range is 0.25 to 0.75. maxDuration must not be zero, or the fractions
        // become infinite or NaN.
        float starpro = (startTime * 1.0f) / maxDuration;
        float endpro = (endTime * 1.0f) / maxDuration;

        rangeView.setRange(starpro, endpro);
        rangeView.setRangeValueChangeListener(valueChangeListener);
    }

}
