/*
 * Offers a five-column grid of 3D animated backgrounds whose first cell clears the background. The
 * list comes from AppData.threeDBackgrounds; if that cache is empty, EditorDataLoader is started
 * and the handler fills the grid on message 5003. Each tap builds a SettingItem, a clear action
 * for cell 0 or a custom action with the item's title and extension-less path otherwise. It sends
 * that item as change 46, tagged with the menu name and position.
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
import com.dalmeren.subtitles.adapter.StyleAdapter;
import com.dalmeren.subtitles.entity.BackgroundItem;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义3D动图背景值列表
 */
public class SettingGif3DFragment extends BaseView {
    private StyleAdapter gifAdapter;
    private ArrayList<BackgroundItem> gifList;
    private Handler handler;
    private GridView gridView;

    public SettingGif3DFragment(@NonNull Context context) {
        super(context);
    }

    public SettingGif3DFragment(@NonNull Context context, String data) {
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
                // Only this loader's message refreshes the grid, and only when it produced items.
                if (msg.what == 5003) {
                    if (AppData.threeDBackgrounds.size() > 0) {
                        loadGifs(AppData.threeDBackgrounds);
                    }
                }
            }
        };

        gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(5);
        gifList = new ArrayList<>();
        gifAdapter = new StyleAdapter(this.context, gifList);

        gridView.setAdapter(gifAdapter);

        gifAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                SettingItem settingItem;
                // Cell 0 is the empty placeholder added in loadGifs, so no real BackgroundItem is
                // read for it.
                if (position == 0) {
                    settingItem = new SettingItem(-1, SettingItem.ACTION_CLEAR, "", "");
                } else {
                    // position indexes gifList directly; because of the placeholder it is
                    // AppData.threeDBackgrounds index position - 1.
                    BackgroundItem item = gifList.get(position);

                    // Drops the extension after the last dot, so "bg/wave.gif" becomes "bg/wave".
                    // The path must contain a dot, since lastIndexOf returns -1 otherwise and
                    // substring(0, -1) throws.
                    String path = item.getPath().substring(0, item.getPath().lastIndexOf("."));

                    settingItem = new SettingItem(1, SettingItem.ACTION_CUSTOM, item.getTitle(), path);
                }

                settingItem.menuName = getMenuName();
                settingItem.menuIndex = String.valueOf(position);
                sendSettingChanged(46, settingItem);
            }
        });

        if (AppData.threeDBackgrounds.size() == 0) {
            EditorDataLoader editorDataLoader = new EditorDataLoader(handler);
            editorDataLoader.load3DBackgrounds();
        } else {
            loadGifs( AppData.threeDBackgrounds);
        }
    }

    private void loadGifs( List<BackgroundItem> items) {
        // Clearing before refilling keeps a second load message from doubling the list.
        gifList.clear();

        gifList.add(0, new BackgroundItem());
        gifList.addAll(items);
        gifAdapter.notifyDataSetChanged();
    }


    public String getMenuName() {
        return "bg_gif_3d";
    }
}
