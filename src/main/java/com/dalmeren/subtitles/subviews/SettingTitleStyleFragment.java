/*
 * Builds four horizontal pickers for the title style, each over a shared AppData list. Border
 * width reads titleStyles and sends event 24. Border colour and shadow colour both read baseColors
 * and send 25 and 26. Size reads fontSizes and sends 30. Each tap highlights the cell in that
 * list's own adapter and passes the SettingItem at the tapped position to the settings listener.
 * Nothing here loads data, so each list shows whatever its shared collection holds when the view
 * is created.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.view.HorizontalListView;

public class SettingTitleStyleFragment extends BaseFragment {

    /**
     * These are package-private and are set only in initViews, so they are null until onCreateView
     * has run.
     */
    HorizontalListView borderWidthList, borderColorList, shadowColorList, sizeList;

    private void initViews(View view) {
        borderWidthList = view.findViewById(R.id.borderWidthListView);
        borderColorList = view.findViewById(R.id.borderColorListView);
        shadowColorList = view.findViewById(R.id.shadowColorListView);
        sizeList = view.findViewById(R.id.sizeListView);

        //边框宽度
        StyleAdapter2 borderWidthAdapter = new StyleAdapter2(activity, AppData.titleStyles);
        borderWidthList.setAdapter(borderWidthAdapter);
        borderWidthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes AppData.titleStyles directly, because this adapter adds no
                // entries ahead of the data.
                SettingItem item = AppData.titleStyles.get(position);
                borderWidthAdapter.selectPosition(position);
                sendSettingChangedEvent(24, item);
            }
        });

        //边框颜色
        StyleAdapter2 borderColorAdapter = new StyleAdapter2(activity, AppData.baseColors);
        borderColorAdapter.setColorMode(true);
        borderColorList.setAdapter(borderColorAdapter);
        borderColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.baseColors.get(position);
                borderColorAdapter.selectPosition(position);
                sendSettingChangedEvent(25, item);
            }
        });

        //阴影颜色
        StyleAdapter2 shadowColorAdapter = new StyleAdapter2(activity, AppData.baseColors);
        shadowColorAdapter.setColorMode(true);
        shadowColorList.setAdapter(shadowColorAdapter);
        shadowColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the shared list, not from the adapter, so both colour
                // pickers send the same SettingItem for the same position.
                SettingItem item = AppData.baseColors.get(position);
                shadowColorAdapter.selectPosition(position);
                sendSettingChangedEvent(26, item);
            }
        });

        //大小
        StyleAdapter2 sizeAdapter = new StyleAdapter2(activity, AppData.fontSizes);
        sizeList.setAdapter(sizeAdapter);
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into AppData.fontSizes because this adapter adds no extra
                // entries.
                SettingItem item = AppData.fontSizes.get(position);
                sizeAdapter.selectPosition(position);
                sendSettingChangedEvent(30, item);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_style, null);
        initViews(view);
        return view;
    }
}
