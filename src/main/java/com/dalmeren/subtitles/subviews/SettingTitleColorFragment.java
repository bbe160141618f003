/*
 * Shows AppData.textColors in a grid in colour mode. Tapping a cell marks it selected in the
 * adapter and sends setting-changed event 27 with the tapped SettingItem.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

// 设置字幕颜色
// 27 字幕（标题）颜色改变， 用于字幕设置
public class SettingTitleColorFragment extends BaseFragment {

    private void initViews(View view){
        // Must run before AppData.textColors is handed to the adapter, because both the grid and
        // the click handler index into that list.
        new EditorDataLoader().loadAllIfNeeded();
        GridView gridView = (GridView)view.findViewById(R.id.gridView);

        final StyleAdapter2 styleAdapter = new StyleAdapter2(activity, AppData.textColors);
        styleAdapter.setColorMode(true);
        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes AppData.textColors, the same list the adapter was given, so
                // the tapped cell and the sent item match.
                SettingItem settingItem = AppData.textColors.get(position);
                styleAdapter.selectPosition(position);
                sendSettingChangedEvent(27, settingItem);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The grid layout is shared and is given no parent at inflation.
        View view = inflater.inflate(R.layout.fragment_setting_grid, null);
        initViews(view);
        return view;
    }

}
