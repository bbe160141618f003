/*
 * Shows AppData.baseColors in a grid through StyleAdapter2 in color mode and reports taps with
 * code 7. EditorDataLoader.loadAllIfNeeded runs before the adapter reads the shared list. A tapped
 * entry has its menuName and menuIndex overwritten in place in that shared list. A clear action
 * sends a fresh empty SettingItem in its place, and a custom action sends nothing.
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

public class SettingColorFragment extends BaseView {
    public SettingColorFragment(@NonNull Context context) {
        super(context);
    }

    public SettingColorFragment(@NonNull Context context, String data) {
        super(context);
        applyData(data);
    }

    @Override
    protected void initView(final Context context) {
        new EditorDataLoader().loadAllIfNeeded();
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        final StyleAdapter2 styleAdapter = new StyleAdapter2(context, AppData.baseColors);
        styleAdapter.setColorMode(true);
        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is marked before the action check, so a custom entry is shown as
                // selected even though no change is sent for it.
                styleAdapter.selectPosition(i);
                SettingItem settingItem = AppData.baseColors.get(i);
                settingItem.menuName = getMenuName();
                settingItem.menuIndex = String.valueOf(i);
                if (settingItem.getAction() == SettingItem.ACTION_CLEAR) {
                    // The item sent here carries no menuName or menuIndex, unlike the stamped
                    // entry.
                    sendSettingChanged(7, new SettingItem());
                } else if (settingItem.getAction() != SettingItem.ACTION_CUSTOM) {
                    sendSettingChanged(7, settingItem);
                }

            }
        });
        // Kept in the inherited adapter field.
        adapter = styleAdapter;
    }

    public String getMenuName() {
        return "bg_color";
    }

}
