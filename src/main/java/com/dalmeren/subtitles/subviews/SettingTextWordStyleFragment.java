/*
 * Shows the fancy text styles as a three-column grid backed by SubtitleGridAdapter, loading editor
 * data before the list is read. Each click toggles that position in the adapter and stamps the
 * shared AppData item with this grid's menu name and position before sending it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.SubtitleGridAdapter;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.StringUtils;

/**
 * Single-select grid of AppData.fancyTextStyles in three columns; clicks report code 34 with the
 * position as menuIndex.
 */
public class SettingTextWordStyleFragment extends BaseView {
    /**
     * Kept so the two-argument constructor can restore a selection; assigned in initView.
     */
    private SubtitleGridAdapter wordStyleAdapter;

    public SettingTextWordStyleFragment(@NonNull Context context) {
        super(context);
    }

    public SettingTextWordStyleFragment(@NonNull Context context, String selectedStyle) {
        super(context);
        // The preset is applied only if initView has already assigned wordStyleAdapter; the string
        // is parsed with StringUtils.toInt, so "2" toggles the third cell.
        if (selectedStyle != null  && wordStyleAdapter != null) {
            wordStyleAdapter.toggleSelection(StringUtils.toInt(selectedStyle));
        }
    }

    @Override
    protected void initView(Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_grid, this);
        new EditorDataLoader().loadAllIfNeeded();
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setNumColumns(3);

        SubtitleGridAdapter adapter = new SubtitleGridAdapter(context, AppData.fancyTextStyles);
        wordStyleAdapter = adapter;
        adapter.setMultiSelect(false);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.fancyTextStyles.get(position);
                adapter.toggleSelection(position);
                item.menuName = getMenuName();
                // menuIndex holds the position as text, e.g. "4" for the fifth cell, the same form
                // the two-argument constructor parses back.
                item.menuIndex = String.valueOf(position);
                sendSettingChanged(34, item);
            }
        });

    }

    public String getMenuName() {
        return "text_word";
    }
}
