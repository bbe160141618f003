/*
 * Presents the selectable text styles as a grid and mutates the clicked shared item before
 * reporting it. The two-argument constructor restores a previous choice: a string such as "a,b"
 * becomes the array {"a","b"} for applyData, and null skips the restore. initView builds the
 * StyleAdapter2 in multi-select mode and also stores it in the inherited adapter field.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

/**
 * Multi-select grid of AppData.textStyles; every click reports the whole selection with code 19.
 */
public class SettingStyleFragment extends BaseView {
    public SettingStyleFragment(@NonNull Context context) {
        super(context);
    }

    public SettingStyleFragment(@NonNull Context context, String selectedStyles) {
        super(context);
        if (selectedStyles != null)
            applyData(selectedStyles.split(","));
    }

    @Override
    protected void initView(Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        StyleAdapter2 adapter = new StyleAdapter2(context, AppData.textStyles);
        adapter.setMultiSelect(true);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.textStyles.get(position);
                adapter.selectPosition(position);
                // The shared item from AppData.textStyles is mutated, so menuName and menuIndex
                // persist on the global list entry.
                item.menuName = getMenuName();
                // getSelectedKeys reflects the click just applied by selectPosition, so these two
                // calls must stay in this order.
                item.menuIndex = adapter.getSelectedKeys();
                sendSettingChanged(19, item);
            }
        });

        this.adapter = adapter;
    }

    /**
     * Constant tag copied into menuName of every clicked item.
     */
    public String getMenuName() {
        return "style";
    }

}
