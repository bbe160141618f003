/*
 * Shows a grid of hand-painted background tiles and reports the chosen one through
 * sendSettingChanged with code 8. The tiles come from the shared AppData.handPaintedBackgrounds
 * list. If that list is already filled, the grid is built at once; otherwise an EditorDataLoader
 * is started and the Handler rebuilds the grid on message 5009. Positions 0 and 1 are blank
 * placeholder tiles with their own click actions.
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
 * 手绘
 */
public class SettingHandrawFragment extends BaseView {
    private Handler handler;
    private ArrayList<BackgroundItem> items;
    BackgroundAdapter backgroundAdapter;

    public SettingHandrawFragment(@NonNull Context context) {
        super(context);
    }

    public SettingHandrawFragment(@NonNull Context context, String btnSize) {
        super(context);
        this.applyData(btnSize);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);

        // Created without a Looper, so messages are handled on the thread that called initView. A
        // 5009 message that arrives while the shared list is still empty changes nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 5009
                        && AppData.handPaintedBackgrounds.size() > 0) {
                    refreshItems();
                }
            }
        };

        items = new ArrayList<>();
        backgroundAdapter = new BackgroundAdapter(context, items);
        backgroundAdapter.setListener(new ItemClickListener<BackgroundItem>() {
            @Override
            public void onItemClick(int position, BackgroundItem item) {
                // Position 0 sends a bare SettingItem that carries only menuName and menuIndex
                // "0". Position 1 opens the image picker, which needs the context to be a
                // FragmentActivity or the cast fails.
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
                    // Later positions are the loaded backgrounds offset by two, so position 2
                    // sends the first entry's title and path.
                    SettingItem setting = new SettingItem(1, 2, item.getTitle(), item.getPath());
                    setting.menuName = getMenuName();
                    setting.menuIndex = String.valueOf(position);
                    sendSettingChanged(8, setting);
                }
            }

            // The picked path arrives in the parameter named title and fills the same constructor
            // slot that item.getPath() fills above. A null or empty path sends nothing.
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

        // Until the loader's message arrives, items stays empty and the grid shows no tiles, not
        // even the two placeholders.
        if (AppData.handPaintedBackgrounds.size() == 0) {
            EditorDataLoader dataloader = new EditorDataLoader(handler);
            dataloader.loadHandPaintedBackgrounds();
        } else {
            refreshItems();
        }
    }

    /**
     * Refills in place the list that was handed to the adapter. The two placeholders must stay
     * first for the click positions to match, so 6 loaded backgrounds give 8 tiles.
     */
    private void refreshItems() {
        items.clear();
        items.add(0, new BackgroundItem());
        items.add(1, new BackgroundItem());
        items.addAll(AppData.handPaintedBackgrounds);

        backgroundAdapter.notifyDataSetChanged();
    }

    public String getMenuName() {
        return "bg_handraw";
    }
}
