/*
 * Shows the shared AppData.colorPresets in a colour-mode grid. A tap highlights that cell and
 * sends the chosen preset to the settings listener as event 28. The loader call runs once when the
 * view is built, and nothing in this file refreshes the grid afterwards.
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
import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

public class SettingTitleGradientFragment extends BaseFragment {

    private void initViews(View view) {
        // Called before the adapter reads AppData.colorPresets. Data that arrives later is not pushed
        // to this adapter from here.
        new EditorDataLoader().loadAllIfNeeded();
        GridView gridView = view.findViewById(R.id.gridView);

        // The adapter and the click handler both read the same shared list, so a cell's position
        // and the item sent always refer to the same entry.
        StyleAdapter2 adapter = new StyleAdapter2(activity, AppData.colorPresets);
        adapter.setColorMode(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes AppData.colorPresets directly, because the adapter has no leading
                // extra entries.
                SettingItem item = AppData.colorPresets.get(position);
                adapter.selectPosition(position);
                // The highlight is set before the event is sent, so the grid already shows the new
                // choice when the listener reacts.
                sendSettingChangedEvent(28, item);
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
