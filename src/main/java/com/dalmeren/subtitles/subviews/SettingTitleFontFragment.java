/*
 * Shows a grid of fonts for the title and sends the tapped font to the settings listener as event
 * 29. onCreateView creates a Handler first, then initViews binds a FontAdapter to the fragment's
 * own font list. If AppData.featuredList is still empty, initViews starts a loader; otherwise it
 * fills the grid at once. When the loader posts message 5001 and the shared list has entries, the
 * handler rebuilds the grid. Each rebuild replaces the whole list.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.FontAdapter;
import com.dalmeren.subtitles.entity.TextFont;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

/**
 * Grid of fonts for the title. The list always starts with two built-in entries, followed by the
 * shared AppData.featuredList.
 */
public class SettingTitleFontFragment extends BaseFragment {

    private FontAdapter fontAdapter;

    private ArrayList<TextFont> fonts;

    private Handler handler;

    private void initViews(View view) {
        GridView gridView = view.findViewById(R.id.gridView);
        fonts = new ArrayList<>();
        // The adapter is built on the fonts list, which loadData later refills in place and then
        // notifies.
        fontAdapter = new FontAdapter(activity, fonts);
        fontAdapter.setHighlighted(true);
        fontAdapter.setListener(new ItemClickListener<TextFont>() {
            @Override
            public void onItemClick(int position, TextFont item) {
                // Only the item is forwarded, so the position, including the two fixed slots, does
                // not matter to the receiver.
                sendSettingChangedEvent(29, item);
            }
        });

        gridView.setAdapter(fontAdapter);

        if (AppData.featuredList.size() == 0) {
            new EditorDataLoader(handler).loadFeaturedList();
        } else {
            loadData();
        }
    }

    private void loadData() {
        // Clearing first stops repeated calls from initViews, onCreateView and the handler from
        // stacking duplicate entries.
        fonts.clear();
        // Index 0 is a default TextFont and index 1 is TextFont(1). Both stay fixed ahead of the
        // downloaded fonts, so a click on position 2 selects AppData.featuredList.get(0).
        fonts.add(0, new TextFont());
        fonts.add(1, new TextFont(1));
        fonts.addAll(AppData.featuredList);

        fontAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_grid, null);
        // This must be created before initViews, because initViews hands it to EditorDataLoader;
        // in the other order the loader would get a null field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // If the shared list is still empty at this point, the grid keeps only the two
                // fixed entries.
                if (msg.what == 5001) {
                    if (AppData.featuredList.size() > 0)
                        loadData();
                }
            }
        };
        initViews(view);
        // This runs even when initViews has already filled the grid, so the two fixed fonts show
        // before any download finishes.
        loadData();
        return view;
    }
}
