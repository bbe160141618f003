/*
 * Combines a grid of AppData.musicNotes with a size seek bar. Tapping a note stamps menuName
 * "emoji" and its position onto the shared entry and sends that entry with code 18. User drags on
 * the seek bar are debounced through one Handler, so each change cancels the pending send and
 * schedules code 45 with the progress 200 ms later, and only the last value of a quick drag is
 * sent. setIconSize moves the seek bar through the same Handler, so it cancels a pending send, and
 * a user drag cancels a pending setIconSize.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

public class SettingEmojiFragment extends BaseView {
    public SettingEmojiFragment(@NonNull Context context) {
        super(context);
    }

    SeekBar seekBar;
    /**
     * Shared by the delayed send and the delayed setIconSize update.
     * removeCallbacksAndMessages(null) on it clears both kinds.
     */
    private Handler handler = new Handler();

    /**
     * initView must have assigned seekBar before the runnable runs. The resulting setProgress
     * reports fromUser as false, so it does not send a setting.
     */
    public void setIconSize(final int iconSize) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(iconSize);
            }
        }, 200);
    }

    public SettingEmojiFragment(@NonNull Context context, String data) {
        super(context);
        applyData(data);
    }

    @Override
    protected void initView(final Context context) {
        View.inflate(context, R.layout.fragment_setting_emoji, this);
        new EditorDataLoader().loadAllIfNeeded();
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Only user drags send. Programmatic moves from setIconSize are ignored here.
                if (fromUser) {
                    // The item is built now and captured by the runnable, so the value sent is the
                    // progress at this change, such as 40, even though the send happens 200 ms
                    // later.
                    final SettingItem settingItem = new SettingItem();
                    settingItem.menuName = getMenuName();
                    settingItem.setValue("" + progress);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendSettingChanged(45, settingItem);
                        }
                    }, 200);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        GridView gridView = findViewById(R.id.gridView);
        // The loader call above fills AppData.musicNotes before it is read here.
        final StyleAdapter2 styleAdapter = new StyleAdapter2(context, AppData.musicNotes);
        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SettingItem settingItem = AppData.musicNotes.get(i);
                styleAdapter.selectPosition(i);
                settingItem.menuName = getMenuName();
                settingItem.menuIndex = String.valueOf(i);
                // Every note tap is sent at once, without the seek bar's delay.
                sendSettingChanged(18, settingItem);
            }
        });
        adapter = styleAdapter;
    }


    public String getMenuName() {
        return "emoji";
    }
}
