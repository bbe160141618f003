/*
 * Shows the shared AppData.templates in a grid. A tap highlights the cell and sends the template
 * at that position to the settings listener as event 23. Nothing here loads templates, so the grid
 * shows whatever the shared list holds when the view is built.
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

public class SettingTitleTemplateFragment extends BaseFragment {

    private void initViews(View view){
        GridView gridView = view.findViewById(R.id.gridView);

        StyleAdapter2 adapter = new StyleAdapter2(activity, AppData.templates);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes AppData.templates directly, because the adapter has no
                // leading extra entries.
                SettingItem item = AppData.templates.get(position);
                adapter.selectPosition(position);
                sendSettingChangedEvent(23, item);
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
