/*
 * Shows the AppData.colorPresets list as a color-mode grid. A tap highlights the cell and sends
 * that preset as change 3, tagged with this menu name and position.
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
 * 渐变模式
 */
public class SettingGradientFragment extends BaseView {

    public SettingGradientFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        // The adapter shares AppData.colorPresets itself, so a grid position indexes that list
        // directly.
        final StyleAdapter2 gradientAdapter = new StyleAdapter2(context, AppData.colorPresets);
        gradientAdapter.setColorMode(true);
        gridView.setAdapter(gradientAdapter);
        // Clicks come from the GridView itself rather than an adapter listener, so position is the
        // raw grid position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem data = AppData.colorPresets.get(position);
                // The highlight moves before the change is sent, so the grid already shows the new
                // choice when the listener is called.
                gradientAdapter.selectPosition(position);

                // These fields are written onto the shared entry in AppData.colorPresets, not onto a
                // copy.
                data.menuName = getMenuName();
                data.menuIndex = String.valueOf(position);
                sendSettingChanged(3, data);
            }
        });

        // Stored in the inherited adapter field only after the grid and click handling are wired.
        this.adapter = gradientAdapter;
    }

    public SettingGradientFragment(@NonNull Context context, String val) {
        super(context);
        applyData(val);
    }

    public String getMenuName() {
        return "gradient";
    }
}
