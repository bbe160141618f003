/*
 * Lets the user pick a speed multiplier from nine fixed values on a seek bar and hands it to
 * SpeedListener when done is tapped. The bar runs from 1 to 9, and progress minus one indexes the
 * speeds array. Each change updates speed and the label. The starting position is chosen inside
 * the constructor, so a later setSpeed changes the reported value without moving the bar.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.view.CustomSeekBar;

public class SettingSpeedView extends FrameLayout {

    private SpeedListener listener;
    private TextView speedText;
    private float speed = 1.0f;

    public SettingSpeedView(Context context, SpeedListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_gif_menu_speed, this);
        speedText = findViewById(R.id.speedText);
        CustomSeekBar seekBar = findViewById(R.id.seekbar);
        final float[] speeds = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1f, 1.5f, 2f, 3f, 4f};
        seekBar.setMinProgress(1);
        seekBar.setMaxProgress(speeds.length);
        // 当前速率不在列表中时默认选中下标 5
        int selectedIndex = 5;
        for (int i = 0; i < speeds.length; i++) {
            if (speed == speeds[i]) {
                selectedIndex = i;
                break;
            }
        }
        seekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(CustomSeekBar customSeekBar, boolean isProgressChanged, boolean isDoingByTouch) {
                // Progress 1 to 9 maps to indexes 0 to 8, e.g. progress 6 gives 1.5.
                int index = customSeekBar.getProgress() - 1;
                speed = speeds[index];
                // String.valueOf on a float keeps one decimal for whole values, so 1f shows as
                // "1.0".
                String speedDesc = String.valueOf(speed);
                speedText.setText(String.format("延迟速率：%sx", speedDesc));
            }
        });
        // Index 4 becomes progress 5. The listener is registered first so it can handle this
        // initial change if the bar reports it.
        seekBar.setProgress(selectedIndex + 1);
        findViewById(R.id.doneTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the last value set by the bar or by setSpeed, whichever came later.
                    listener.onSpeedSelected(speed);
                }
            }
        });
    }

    public interface SpeedListener {

        void onSpeedSelected(float speed);
    }
}
