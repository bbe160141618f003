/*
 * Lets the user narrow a subtitle's start and end times with a two-handle range bar and reports
 * each change live. newInstance packs both times into the arguments, and onCreate reads them back,
 * using 0 if absent. initViews shows them formatted to two decimals and configures the bar. Each
 * handle move updates the stored times and labels, then calls the optional listener with an empty
 * text and the new pair.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.ui.R;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;

/**
 * 字幕时间调节设置
 */

public class SettingTextDurationFragment extends BaseFragment{
    private float startTime;
    private float endTime;

    private RangeSeekBar rangeSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private DecimalFormat formatter = new DecimalFormat("0.00");
    private TextEditDialog.OnTextConfirmListener listener;

    public SettingTextDurationFragment() {
    }

    /**
     * The fragment must be created through this factory, because onCreate reads getArguments()
     * without a null check.
     */
    public static SettingTextDurationFragment newInstance(float startTime, float endTime) {
        Bundle args = new Bundle();
        args.putFloat("start", startTime);
        args.putFloat("end", endTime);
        SettingTextDurationFragment fragment = new SettingTextDurationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        startTime = arguments.getFloat("start", 0);
        endTime = arguments.getFloat("end", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_text_duration, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Returns this for chaining; the listener is read on every range change, so it may be set
     * before or after the view exists.
     */
    public SettingTextDurationFragment setTextEditListener(TextEditDialog.OnTextConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    private void initViews(View view) {
        startTimeText = (TextView) view.findViewById(R.id.startTimeText);
        // The pattern "0.00" gives two decimals, e.g. 1.5 becomes "1.50s".
        startTimeText.setText(formatter.format(startTime)+"s");
        endTimeText = (TextView) view.findViewById(R.id.endTimeText);
        endTimeText.setText(formatter.format(endTime)+"s");
        rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.rangeSeekBar);
        // Only a non-empty interval configures the bar; with equal or reversed times (e.g. 0 and 0
        // when the arguments lack them) no range or listener is set, so moving the bar reports
        // nothing.
        if (endTime > startTime) {
            // The bar's limits are the initial times themselves, so the user can only shrink the
            // interval inside them, never extend it.
            rangeSeekBar.setRange(startTime, endTime);
            rangeSeekBar.setValue(startTime, endTime);
            rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                    startTime = leftValue;
                    endTime = rightValue;
                    startTimeText.setText(formatter.format(leftValue)+"s");
                    endTimeText.setText(formatter.format(rightValue)+"s");
                    if (listener != null) {
                        // Passes an empty text; only the two times carry information here.
                        listener.onTextConfirm("", startTime, endTime);
                    }
                }
            });
        }
    }
}
