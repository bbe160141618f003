/*
 * Offers a grid of animated backgrounds. Cell 0 sends an empty SettingItem, cell 1 lets the user
 * pick a GIF through MediaSelector, and later cells send the cached item's title and path. The
 * cached list is AppData.motionBackgrounds; if it is empty, EditorDataLoader fetches it and the
 * handler fills the grid on message 5006. Every branch reports change 10 with this menu name and
 * the tapped grid position as menuIndex.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.BackgroundAdapter;
import com.dalmeren.subtitles.entity.BackgroundItem;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

/**
 * 动图背景
 */
public class SettingGifFragment extends BaseView {
    private BackgroundAdapter gifAdapter;
    private ArrayList<BackgroundItem> gifs;
    private Handler handler;

    public SettingGifFragment(@NonNull Context context) {
        super(context);
    }

    public SettingGifFragment(@NonNull Context context, String data) {
        super(context);
        applyData(data);
    }

    @Override
    protected void initView(final Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_grid, this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 5006 with an empty list leaves the grid empty, placeholders included.
                if (msg.what == 5006) {
                    if (AppData.motionBackgrounds.size() > 0) {
                        loadGifs();
                    }
                }
            }
        };

        GridView gridView = findViewById(R.id.gridView);

        gifs = new ArrayList<>();

        gifAdapter = new BackgroundAdapter(context, gifs);
        gifAdapter.setHighlighted(true);
        gifAdapter.setListener(new ItemClickListener<BackgroundItem>() {
            @Override
            public void onItemClick(int position, BackgroundItem data) {
                // Cell 0 sends a SettingItem built with the no-argument constructor, adding only
                // menuName and menuIndex.
                if (position == 0) {
                    SettingItem settingItem = new SettingItem();
                    settingItem.menuName = getMenuName();
                    settingItem.menuIndex = String.valueOf(position);
                    sendSettingChanged(10, settingItem);
                } else if (position == 1) {
                    // The cast requires the hosting context to be a FragmentActivity; any other
                    // Context throws ClassCastException here.
                    MediaSelector mediaSelector = new MediaSelector((FragmentActivity) context);
                    // Nothing is sent at this point; the change goes out only from the selector
                    // callback, with position 1 as menuIndex.
                    mediaSelector.selectGif(uri -> onGifSelected(position, uri));
                } else {
                    // The second argument is 2 here and 0 for a picked file in onGifSelected,
                    // which is the only difference between the two besides title and path.
                    SettingItem settingItem = new SettingItem(1, 2, data.getTitle(), data.getPath());
                    settingItem.menuName = getMenuName();
                    settingItem.menuIndex = String.valueOf(position);
                    sendSettingChanged(10, settingItem);
                }

            }

            private void onGifSelected(int position, String uri) {
                // A null or empty uri sends nothing.
                if(!TextUtils.isEmpty(uri)) {
                    SettingItem settingItem = new SettingItem(1, 0, "", uri);
                    settingItem.menuName = getMenuName();
                    settingItem.menuIndex = String.valueOf(position);
                    sendSettingChanged(10, settingItem);
                }
            }
        });
        gridView.setAdapter(gifAdapter);

        if (AppData.motionBackgrounds.size() == 0) {
            EditorDataLoader editorDataLoader = new EditorDataLoader(handler);
            editorDataLoader.loadMotionBackgrounds();
        } else {
            loadGifs();
        }
    }

    private void loadGifs() {
        // Clearing first keeps repeated loads from stacking duplicates.
        gifs.clear();

        // Two placeholders back positions 0 and 1, so grid position p maps to AppData.motionBackgrounds index p
        // - 2.
        gifs.add(0, new BackgroundItem());
        gifs.add(1, new BackgroundItem());
        gifs.addAll(AppData.motionBackgrounds );
        gifAdapter.notifyDataSetChanged();
    }


    public String getMenuName() {
        return "bg_gif";
    }
}
