/*
 * Shows eleven progress bar styles, indexed 1 to 11, in a grid. Tapping one marks it alone as
 * selected, reports code 49 through sendSettingChanged and redraws the grid. No choice starts out
 * selected here.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.subtitles.adapter.ProgressBarAdapter;
import com.dalmeren.subtitles.entity.ProgressBarChooseInfo;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

public class SettingProgressBarFragment extends BaseView {

    private ArrayList<ProgressBarChooseInfo> choices;
    private GridView gridView;
    private ProgressBarAdapter progressBarAdapter;

    public SettingProgressBarFragment(@NonNull Context context) {
        super(context);
    }

    private void initGrid() {
        // Column width is a quarter of the screen width, so a 1080 px screen gives 270 px columns.
        gridView = findViewById(R.id.gridView);
        int width = ScreenUtils.getScreenWidth(getContext());
        gridView.setColumnWidth(width / 4);
        progressBarAdapter = new ProgressBarAdapter(getContext(), choices);
        progressBarAdapter.setListener(new ItemClickListener<ProgressBarChooseInfo>() {
            @Override
            public void onItemClick(int i, ProgressBarChooseInfo gridItem) {
                for (int j = 0; j < choices.size(); j++) {
                    choices.get(j).setSelected(j == i);
                }
                // menuIndex carries the tapped position and the value carries the style index,
                // which is one higher: tapping the third cell sends menuIndex 2 and value 3.
                SettingItem option = new SettingItem();
                option.menuName = getMenuName();
                option.menuIndex = String.valueOf(i);
                option.setValue(gridItem.getIndex() + "");
                sendSettingChanged(49, option);
                progressBarAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(progressBarAdapter);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_progressbar, this);

        // Order matters: initGrid hands choices to the adapter, so the list is filled first.
        loadChoices();
        initGrid();
    }

    /**
     * Clears first so reloading does not duplicate entries; each entry's index and label equal its
     * position plus one.
     */
    private void loadChoices() {
        if (choices == null)
            choices = new ArrayList<>();
        choices.clear();
        ProgressBarChooseInfo strib1 = new ProgressBarChooseInfo(1, "1", R.drawable.progress_bar_1);
        choices.add(strib1);
        ProgressBarChooseInfo strib2 = new ProgressBarChooseInfo(2, "2", R.drawable.progress_bar_2);
        choices.add(strib2);
        ProgressBarChooseInfo strib3 = new ProgressBarChooseInfo(3, "3", R.drawable.progress_bar_3);
        choices.add(strib3);
        ProgressBarChooseInfo strib4 = new ProgressBarChooseInfo(4, "4", R.drawable.progress_bar_4);
        choices.add(strib4);
        ProgressBarChooseInfo strib5 = new ProgressBarChooseInfo(5, "5", R.drawable.progress_bar_5);
        choices.add(strib5);
        ProgressBarChooseInfo strib6 = new ProgressBarChooseInfo(6, "6", R.drawable.progress_bar_6);
        choices.add(strib6);
        ProgressBarChooseInfo strib7 = new ProgressBarChooseInfo(7, "7", R.drawable.progress_bar_7);
        choices.add(strib7);
        ProgressBarChooseInfo strib8 = new ProgressBarChooseInfo(8, "8", R.drawable.progress_bar_8);
        choices.add(strib8);
        ProgressBarChooseInfo strib9 = new ProgressBarChooseInfo(9, "9", R.drawable.progress_bar_9);
        choices.add(strib9);
        ProgressBarChooseInfo strib10 = new ProgressBarChooseInfo(10, "10", R.drawable.progress_bar_10);
        choices.add(strib10);
        ProgressBarChooseInfo strib11 = new ProgressBarChooseInfo(11, "11", R.drawable.progress_bar_11);
        choices.add(strib11);

    }

    /**
     * Used as menuName in every report.
     */
    public String getMenuName() {
        return "progress_bar";
    }
}
