/*
 * Fragment that shows a grid of 3D presets and reports the tapped one to the host through
 * sendSettingChangedEvent. The grid adapter and the click handler read the same
 * AppData.threeDMotions list, so a grid position indexes the preset directly.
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
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

/**
 * Grid of 3D presets from AppData.threeDMotions; every change is sent with setting id 12.
 */
public class Setting3DFragment extends BaseFragment {

    GridView gridView;

    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        final StyleAdapter2 adapter = new StyleAdapter2(activity, AppData.threeDMotions);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SettingItem item = AppData.threeDMotions.get(position);

                // A clear item sends a new empty SettingItem, a custom item sends nothing, and any
                // other item sends itself; the tapped cell is highlighted in all three cases.
                if (item.getAction() == SettingItem.ACTION_CLEAR) {
                    sendSettingChangedEvent(12, new SettingItem());
                } else if (item.getAction() != SettingItem.ACTION_CUSTOM) {
                    sendSettingChangedEvent(12, item);
                }
                adapter.selectPosition(position);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_grid, null);
        initViews(view);
        return view;
    }
}
