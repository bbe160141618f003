/*
 * Shows AppData.languages in a grid. A tap selects that position and sends it as setting 16, with
 * menu name "lang" and the position as menuIndex.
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

public class SettingLangueFragment extends BaseView {

    public SettingLangueFragment(@NonNull Context context, String menuIndex) {
        super(context);
        // Applies a saved selection passed in as menuIndex.
        applyData(menuIndex);
    }

    public SettingLangueFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        StyleAdapter2 adapter = new StyleAdapter2(context, AppData.languages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.languages.get(position);
                adapter.selectPosition(position);
                item.menuName = getMenuName();
                // Stores the tapped position as text, e.g. position 2 gives "2".
                item.menuIndex = String.valueOf(position);
                sendSettingChanged(16, item);
            }
        });
        // Kept in the inherited field so that code outside initView can reach it.
        this.adapter = adapter;
    }

    public String getMenuName() {
        return "lang";
    }
}
