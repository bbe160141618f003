/*
 * Presents background images in a grid and sends the chosen one through sendSettingChanged with
 * code 8. Entries are taken from the shared AppData.backgroundImages list. An empty list starts an
 * EditorDataLoader whose message 5005 makes the Handler fill the grid, while a filled list fills
 * it right away. Index 0 and index 1 hold blank items that the click listener handles as special
 * actions.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
 * 背景图
 */
public class SettingImageFragment extends BaseView{
    private Handler handler;
    BackgroundAdapter backgroundAdapter;
    private ArrayList<BackgroundItem> items;

    public SettingImageFragment(@NonNull Context context) {
        super(context);
    }

    public SettingImageFragment(@NonNull Context context, String btnSize) {
        super(context);
        this.applyData(btnSize);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);

        // Uses the calling thread's Looper because none is passed. Only message 5005 with a
        // non-empty list refreshes the grid.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 5005 && AppData.backgroundImages.size() > 0) {
                    refreshItems();
                }
            }
        };

        items = new ArrayList<>();
        backgroundAdapter = new BackgroundAdapter(context, items);
        backgroundAdapter.setListener(new ItemClickListener<BackgroundItem>() {
            @Override
            public void onItemClick(int position, BackgroundItem item) {
                // Index 0 sends a default SettingItem carrying just the menu name and "0". Index 1
                // casts the context to FragmentActivity for MediaSelector, so any other context
                // type throws.
                if (position == 0) {
                    SettingItem setting = new SettingItem();
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(8, setting);
                } else if (position == 1) {
                    // 添加自定义背景
                    new MediaSelector((FragmentActivity) context).selectImage(
                            path -> onImageSelected(position, path));
                } else {
                    // Indices 2 and up are loaded images offset by the two blanks; with 4 loaded
                    // images the valid indices are 2 to 5.
                    SettingItem setting = new SettingItem(1, 2, item.getTitle(), item.getPath());
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(8, setting);
                }
            }

            // The parameter named title holds the picked image path, placed in the same
            // constructor slot that receives item.getPath() above. An empty or null path is
            // dropped.
            private void onImageSelected(int position, String title) {
                if (!TextUtils.isEmpty(title)) {
                    SettingItem setting = new SettingItem(1, 0, "", title);
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(8, setting);
                }
            }
        });

        gridView.setAdapter(backgroundAdapter);

        // Before the loader reports back, items has no entries and the grid is blank, placeholders
        // included.
        if (AppData.backgroundImages.size() == 0) {
            EditorDataLoader dataloader = new EditorDataLoader(handler);
            dataloader.loadBackgroundImages();
        } else {
            refreshItems();
        }
    }

    /**
     * Rebuilds the adapter's own list in place. It is cleared so repeated calls don't duplicate
     * entries, the two blanks go first to match the click indices, and every shared image follows.
     */
    private void refreshItems() {
        items.clear();
        items.add(0, new BackgroundItem());
        items.add(1, new BackgroundItem());
        items.addAll(AppData.backgroundImages);
        backgroundAdapter.notifyDataSetChanged();
    }

    public String getMenuName() {
        return "bg_image";
    }
}
