/*
 * Shows AppData.meltImages in a grid and sends code 11 when an entry is tapped. The tapped shared
 * entry is stamped in place with its position as menuIndex and with menuName "bg_rong". For a
 * clear action, a new SettingItem carrying only that menuIndex and menuName is sent, so the sent
 * item still names the tapped cell. A custom action sends nothing.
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

public class SettingDissovleFragment extends BaseView {
    public SettingDissovleFragment(@NonNull Context context) {
        super(context);
    }

    public SettingDissovleFragment(@NonNull Context context, String data) {
        super(context);
        applyData(data);
    }

    @Override
    protected void initView(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        // Loads the shared lists before AppData.meltImages is used.
        new EditorDataLoader().loadAllIfNeeded();

        GridView gridView = findViewById(R.id.gridView);
        final StyleAdapter2 styleAdapter = new StyleAdapter2(context, AppData.meltImages);
        gridView.setAdapter(styleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is marked before the action check, so even a custom entry shows as
                // selected.
                styleAdapter.selectPosition(i);
                SettingItem settingItem = AppData.meltImages.get(i);
                settingItem.menuIndex = String.valueOf(i);
                settingItem.menuName = getMenuName();
                if (settingItem.getAction() == SettingItem.ACTION_CLEAR) {
                    // Unlike the background color grid, whose clear item is sent empty, this clear
                    // item keeps the menu fields.
                    SettingItem clearItem = new SettingItem();
                    clearItem.menuIndex = String.valueOf(i);
                    clearItem.menuName = getMenuName();
                    sendSettingChanged(11, clearItem);
                } else if (settingItem.getAction() != SettingItem.ACTION_CUSTOM) {
                    sendSettingChanged(11, settingItem);
                }
            }
        });
        // Kept in the inherited adapter field.
        adapter = styleAdapter;
    }

    public String getMenuName() {
        return "bg_rong";
    }
}
