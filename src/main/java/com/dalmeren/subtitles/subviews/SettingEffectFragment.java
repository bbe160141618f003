/*
 * Grid of AppData.effects. Each tap stamps menuName "effect" and the position onto the shared
 * entry and sends that entry with code 17. AppData.effects is read as it stands when initView
 * runs, since no loader is called here.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

public class SettingEffectFragment extends BaseView {
    public SettingEffectFragment(@NonNull Context context) {
        super(context);
    }

    public SettingEffectFragment(@NonNull Context context, String data) {
        super(context);
        applyData(data);
    }

    @Override
    protected void initView(final Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);


        // The adapter holds AppData.effects, the same list the click handler indexes, so position
        // i maps to the same entry in both.
        final StyleAdapter2 styleAdapter = new StyleAdapter2(context, AppData.effects);
        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SettingItem settingItem = AppData.effects.get(i);
                styleAdapter.selectPosition(i);
                settingItem.menuName = getMenuName();
                settingItem.menuIndex = String.valueOf(i);
                // Every tap is sent, with no clear or custom filtering.
                sendSettingChanged(17, settingItem);
            }
        });
        // Kept in the inherited adapter field.
        adapter = styleAdapter;
    }


    public String getMenuName() {
        return "effect";
    }
}
