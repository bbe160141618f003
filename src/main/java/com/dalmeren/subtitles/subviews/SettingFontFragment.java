/*
 * Presents a font grid made of two built-in entries followed by the featured fonts cached in
 * AppData.featuredList. When the cache is empty, initView asks EditorDataLoader to fetch it and
 * the handler fills the grid on message 5001; otherwise the grid is filled at once. A tap forwards
 * the tapped TextFont itself as change 2, tagged with this menu name and its grid position.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.FontAdapter;
import com.dalmeren.subtitles.entity.TextFont;
import com.dalmeren.ui.R;
import com.dalmeren.util.StringUtils;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

public class SettingFontFragment extends BaseView {
    private FontAdapter fontAdapter;
    private ArrayList<TextFont> fonts;
    private Handler handler;

    public SettingFontFragment(@NonNull Context context) {
        super(context);
    }

    public SettingFontFragment(@NonNull Context context, String data) {
        super(context);

        // Selection needs an adapter with entries, which exists here only if initView already ran
        // and found the featured list cached; otherwise data is ignored.
        if(data!=null && fontAdapter!=null && fontAdapter.getCount()>0) {
            fontAdapter.select(StringUtils.toInt(data));
        }
    }

    @Override
    protected void initView(Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_grid, this);

        // The no-argument Handler binds to the Looper of the thread running initView, so loadFonts
        // runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5001) {
                    // A load that yields no fonts leaves the grid empty, without even the two
                    // built-in entries.
                    if (AppData.featuredList.size() > 0) {
                        loadFonts();
                    }
                }
            }
        };

        GridView gridView = findViewById(R.id.gridView);

        fonts = new ArrayList<>();

        fontAdapter = new FontAdapter(context, fonts);
        fontAdapter.setHighlighted(true);
        fontAdapter.setListener(new ItemClickListener<TextFont>() {
            @Override
            public void onItemClick(int position, TextFont data) {
                // The tapped TextFont is the same object held in AppData.featuredList, so these fields
                // are written onto the shared cached entry.
                data.menuName = getMenuName();
                data.menuIndex = String.valueOf(position);
                sendSettingChanged(2, data);
            }
        });
        gridView.setAdapter(fontAdapter);
        if (AppData.featuredList.size() == 0) {
            EditorDataLoader editorDataLoader = new EditorDataLoader(handler);
            editorDataLoader.loadFeaturedList();
        } else {
            loadFonts();
        }
    }

    private void loadFonts() {
        // Clearing first keeps a repeat load from duplicating entries.
        fonts.clear();
        // Two built-in entries come first, so grid position p maps to AppData.featuredList index p - 2.
        fonts.add(0, new TextFont());
        fonts.add(1, new TextFont(1));
        fonts.addAll(AppData.featuredList);
        fontAdapter.notifyDataSetChanged();
    }


    public String getMenuName() {
        return "font";
    }
}
