/*
 * Shows a fixed grid of 24 background filters (one "none" entry, five blur entries and eighteen
 * rendering entries) and reports the tapped one to the settings listener. initView inflates the
 * layout, fills filterInfos and then builds the adapter from that list, so the list has to exist
 * before setupGridView runs. The click handler and setFilterIndex both mark at most one entry as
 * selected by grid position and then redraw the grid. Only a tap sends a setting change.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.subtitles.adapter.FilterAdapter;
import com.dalmeren.subtitles.entity.FilterInfo;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.StringUtils;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

/**
 * 背景滤镜
 */
public class SettingFilterBackgroundFragment extends BaseView {
    private FilterAdapter filterAdapter;
    private ArrayList<FilterInfo> filterInfos;
    GridView gridView;
    /**
     * Grid position last applied through setFilterIndex, not a filter id; taps do not update it.
     */
    private int filterIndex;

    /**
     * value is the grid position saved as menuIndex by the click handler; null leaves filterIndex
     * at 0.
     * setFilterIndex refreshes the adapter, so the adapter must already exist when this runs.
     */
    public SettingFilterBackgroundFragment(@NonNull Context context, String value) {
        super(context);

        if (value != null) {
            setFilterIndex(StringUtils.toInt(value));
        }
    }

    private void setupGridView() {
        gridView = findViewById(R.id.gridView);

        filterAdapter = new FilterAdapter(this.getContext(), filterInfos);

        filterAdapter.setListener(new ItemClickListener<FilterInfo>() {
            @Override
            public void onItemClick(int position, FilterInfo data) {
                // Selection follows the grid position, so only the tapped entry stays marked.
                for (int i = 0; i < filterInfos.size(); i++) {
                    filterInfos.get(i).setSelected(i == position);
                }

                SettingItem settingItem = new SettingItem();
                settingItem.menuName = getMenuName();
                // menuIndex holds the grid position while the value holds the filter id: tapping
                // position 1, the first blur entry, sends menuIndex "1" and value "19".
                settingItem.menuIndex = String.valueOf(position);
                settingItem.setValue(""+data.getIndex());

                sendSettingChanged(41, settingItem);

                // Redraws after the flags change so the highlight moves to the tapped cell.
                filterAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(filterAdapter);
    }


    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int index) {
        // The index is stored even when it lies outside 0..23, in which case every entry ends up
        // unselected.
        this.filterIndex = index;
        for (int i = 0; i < filterInfos.size(); i++) {
            filterInfos.get(i).setSelected(i == index);
        }
        refreshAdapter();
    }

    /**
     * 视频滤镜列表
     */
    private void loadFilters() {
        if (filterInfos == null) {
            filterInfos = new ArrayList<>();
        }
        // Clearing first lets a repeat call refill the same list object without duplicating
        // entries.
        filterInfos.clear();
        // Insertion order fixes the grid positions, and the ids do not follow it: position 6 holds
        // id 1. Reordering these lines changes which filter a saved menuIndex restores.
        filterInfos.add(new FilterInfo(0, "无", R.drawable.text_no64_ico));

        // 模糊
        filterInfos.add(new FilterInfo(19, "模糊1", R.drawable.text_mohu1));
        filterInfos.add(new FilterInfo(20, "模糊2", R.drawable.text_mohu2));
        filterInfos.add(new FilterInfo(21, "模糊3", R.drawable.text_mohu3));
        filterInfos.add(new FilterInfo(22, "模糊4", R.drawable.text_mohu4));
        filterInfos.add(new FilterInfo(23, "模糊5", R.drawable.text_mohu5));

        // 渲染
        filterInfos.add(new FilterInfo(1, "美颜", R.drawable.pic_lvjing1));
        filterInfos.add(new FilterInfo(2, "AMARO", R.drawable.pic_lvjing2));
        filterInfos.add(new FilterInfo(3, "RISE", R.drawable.pic_lvjing3));
        filterInfos.add(new FilterInfo(4, "HUDSON", R.drawable.pic_lvjing4));
        filterInfos.add(new FilterInfo(5, "XPROII", R.drawable.pic_lvjing5));
        filterInfos.add(new FilterInfo(6, "SIERRA", R.drawable.pic_lvjing6));
        filterInfos.add(new FilterInfo(7, "LOMOFI", R.drawable.pic_lvjing7));
        filterInfos.add(new FilterInfo(8, "EARLYBIRD", R.drawable.pic_lvjing8));
        filterInfos.add(new FilterInfo(9, "SUTRO", R.drawable.pic_lvjing9));
        filterInfos.add(new FilterInfo(10, "TOASTER", R.drawable.pic_lvjing10));
        filterInfos.add(new FilterInfo(11, "BRANNAN", R.drawable.pic_lvjing11));
        filterInfos.add(new FilterInfo(12, "INKWELL", R.drawable.pic_lvjing12));
        filterInfos.add(new FilterInfo(13, "WALDEN", R.drawable.pic_lvjing13));
        filterInfos.add(new FilterInfo(14, "HEFE", R.drawable.pic_lvjing14));
        filterInfos.add(new FilterInfo(15, "VALENCIA", R.drawable.pic_lvjing15));
        filterInfos.add(new FilterInfo(16, "NASHVILLE", R.drawable.pic_lvjing16));
        filterInfos.add(new FilterInfo(17, "LORDKELVIN", R.drawable.pic_lvjing17));
        filterInfos.add(new FilterInfo(18, "if1977", R.drawable.pic_lvjing18));

    }

    public void refreshAdapter() {
        // Needs setupGridView to have run, since filterAdapter is null before that.
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(final Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_filter, this);
        // loadFilters must run before setupGridView because the adapter is built from filterInfos.
        loadFilters();
        setupGridView();
    }

    public String getMenuName() {
        // Tag written into menuName of every SettingItem this grid sends.
        return "bg_filter";
    }
}
