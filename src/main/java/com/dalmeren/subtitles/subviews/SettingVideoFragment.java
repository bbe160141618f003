/*
 * Offers background-video choices in a grid and sends each choice as event 22. Slot 0 clears the
 * video, slot 1 opens a device video picker, and every later slot is a preset from
 * AppData.hotSubtitles. When that shared list is empty, a loader is started with this view's
 * handler. The loader's message 5004 then refills the grid; otherwise the grid is filled at once.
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
import com.dalmeren.subtitles.adapter.TemplateAdapter;
import com.dalmeren.subtitles.entity.BackgroundItem;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

/**
 * 视频背景设置界面，包括不使用视频、选择视频的按钮和预设的视频
 */
public class SettingVideoFragment extends BaseView {

    private TemplateAdapter videoAdapter;

    private ArrayList<BackgroundItem> videoList;

    private Handler handler;

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        // The handler is built before the loader is created below, because the loader needs it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Unlike the font grid, this check does not test the list size, so an empty result
                // still shows the two fixed slots.
                if (msg.what == 5004) {
                    loadVideos();
                }
            }
        };

        GridView gridView = findViewById(R.id.gridView);

        videoList = new ArrayList<>();
        videoAdapter = new TemplateAdapter(context, videoList);
        videoAdapter.setListener(new ItemClickListener<BackgroundItem>() {
            @Override
            public void onItemClick(int position, BackgroundItem item) {
                // Slots 0 and 1 hold the placeholder BackgroundItems from loadVideos, so presets
                // start at position 2.
                if (position == 0) {
                    //不要视频
                    sendSettingChanged(22, new SettingItem());
                } else if (position == 1) {
                    //选择一个视频
                    new MediaSelector((FragmentActivity) context).selectVideo(this::onVideoSelected);
                } else {
                    //预设的视频模版
                    sendSettingChanged(22, new SettingItem(1, 2, item.getTitle(), item.getPath()));
                }
            }

            private void onVideoSelected(String path) {
                // For a null or empty path, nothing is sent.
                if (!TextUtils.isEmpty(path)) {
                    sendSettingChanged(22, new SettingItem(1, 0, "", path));
                }
            }
        });

        gridView.setAdapter(videoAdapter);
        if (AppData.hotSubtitles.size() == 0) {
            EditorDataLoader editorDataLoader = new EditorDataLoader(handler);
            editorDataLoader.loadHotSubtitles();
        } else {
            loadVideos();
        }
    }

    private void loadVideos() {
        // Clearing first stops a later load message from duplicating the entries.
        videoList.clear();
        videoList.add(0, new BackgroundItem());
        videoList.add(1, new BackgroundItem());
        videoList.addAll(AppData.hotSubtitles);
        videoAdapter.notifyDataSetChanged();
    }

    public SettingVideoFragment(@NonNull Context context) {
        super(context);
    }
}
