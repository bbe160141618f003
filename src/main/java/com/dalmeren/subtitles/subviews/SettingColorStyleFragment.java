/*
 * Lists AppData.textColors in a grid and reports every tap with code 1. It passes the shared list
 * entry itself after stamping it with menuName "color" and the tapped position as menuIndex. There
 * is no clear or custom filtering here, so each tap sends a change, including a repeated tap on
 * the same cell.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

public class SettingColorStyleFragment extends BaseView {
    public SettingColorStyleFragment(@NonNull Context context) {
        super(context);
    }

    public SettingColorStyleFragment(@NonNull Context context, String data) {
        super(context);
        applyData(data);
    }

    @Override
    protected void initView(final Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        // Must run before AppData.textColors is read for the adapter.
        new EditorDataLoader().loadAllIfNeeded();


        final StyleAdapter2 styleAdapter = new StyleAdapter2(context, AppData.textColors);
        // Color mode is not switched on for this adapter, unlike the background color grid.
        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Mutates the shared item in AppData.textColors rather than a copy.
                SettingItem settingItem = AppData.textColors.get(i);
                // The tapped cell is marked in the adapter before the setting is sent.
                styleAdapter.selectPosition(i);
                settingItem.menuName = getMenuName();
                settingItem.menuIndex = String.valueOf(i);

                sendSettingChanged(1, settingItem);
            }
        });
        // Kept in the inherited adapter field.
        adapter = styleAdapter;
    }


    public String getMenuName() {
        return "color";
    }
}
