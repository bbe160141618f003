/*
 * Fills a grid with hot background images and reports a selection with sendSettingChanged code 9.
 * Data comes from the shared AppData.hotBackgrounds list. When that list is empty, an
 * EditorDataLoader is started and the Handler rebuilds the grid once message 5007 arrives with
 * entries; otherwise the grid is built immediately. The first two grid slots are blank entries
 * that trigger special actions rather than picking a background.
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
 * 热门推荐
 */
public class SettingHotImageFragment extends BaseView {
    private Handler handler;
    private ArrayList<BackgroundItem> items;
    private BackgroundAdapter backgroundAdapter;

    public SettingHotImageFragment(@NonNull Context context) {
        super(context);
    }

    public SettingHotImageFragment(@NonNull Context context, String btnSize) {
        super(context);
        this.applyData(btnSize);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        // Bound to the Looper of the thread that calls initView, since no Looper is given. Other
        // message codes, or a 5007 message with an empty list, are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 5007 && AppData.hotBackgrounds.size() > 0) {
                    refreshItems();
                }

            }
        };

        GridView gridView = findViewById(R.id.gridView);

        items = new ArrayList<>();
        backgroundAdapter = new BackgroundAdapter(context, items);
        backgroundAdapter.setListener(new ItemClickListener<BackgroundItem>() {
            @Override
            public void onItemClick(int position, BackgroundItem item) {
                // Slot 0 sends an empty SettingItem tagged only with menuName and index "0". Slot
                // 1 launches the image picker and needs the context to be a FragmentActivity for
                // the cast to succeed.
                if (position == 0) {
                    SettingItem setting = new SettingItem();
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(9, setting);
                } else if (position == 1) {
                    // 添加自定义背景
                    new MediaSelector((FragmentActivity) context).selectImage(
                            path -> onImageSelected(position, path));
                } else {
                    // Every slot from 2 on is a hot background shifted by the two blank slots;
                    // slot 3, for example, sends the second loaded entry.
                    SettingItem setting = new SettingItem(1, 2, item.getTitle(), item.getPath());
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(9, setting);
                }
            }

            // Receives the chosen image path, named title here, and sends it in the slot where the
            // else branch above puts item.getPath(). Nothing is sent for a null or empty path.
            private void onImageSelected(int position, String title) {
                if (!TextUtils.isEmpty(title)) {
                    SettingItem setting = new SettingItem(1, 0, "", title);
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(9, setting);
                }
            }
        });

        gridView.setAdapter(backgroundAdapter);

        // While loading, items is empty, so the grid has no tiles at all until the 5007 message
        // triggers refreshItems.
        if (AppData.hotBackgrounds.size() == 0) {
            EditorDataLoader dataloader = new EditorDataLoader(handler);
            dataloader.loadHotBackgrounds();
        } else {
            refreshItems();
        }
    }

    /**
     * Mutates the adapter's list rather than replacing it, then notifies the adapter. Clearing
     * first keeps a repeat call from stacking duplicates, and the two blanks must stay first for
     * the click slots above to match.
     */
    private void refreshItems() {
        items.clear();
        items.add(0, new BackgroundItem());
        items.add(1, new BackgroundItem());
        items.addAll(AppData.hotBackgrounds);
        backgroundAdapter.notifyDataSetChanged();
    }

    public String getMenuName() {
        return "bg_hot";
    }
}
