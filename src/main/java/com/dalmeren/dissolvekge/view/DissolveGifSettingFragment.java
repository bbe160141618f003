/*
 * Fills a grid with two fixed entries followed by the GIFs in AppData.meltGifs, and turns each tap
 * into a settings change with code 10. Slot 0 sends an empty SettingItem. Slot 1 opens a GIF
 * picker and sends the chosen file. Any later slot sends that GIF's own title and path.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.BackgroundAdapter;
import com.dalmeren.subtitles.entity.BackgroundItem;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DissolveGifSettingFragment extends BaseView {


    public DissolveGifSettingFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(final Context context) {

        inflate(context, R.layout.fragment_setting_grid, this);

        GridView gridView = findViewById(R.id.gridView);

        List<BackgroundItem> list = new ArrayList<>();
        // Both placeholders are blank items, so a tap's position decides what happens, not the
        // item's contents, and the shared GIFs start at index 2.
        list.add(0, new BackgroundItem()); //空白背景
        list.add(1, new BackgroundItem()); //本地背景
        list.addAll(AppData.meltGifs);


        final BackgroundAdapter adapter = new BackgroundAdapter(context, list);
        adapter.setHighlighted(true);
        adapter.setListener(new ItemClickListener<BackgroundItem>(){

            @Override
            public void onItemClick(int position, BackgroundItem t) {
                //1. 空白背景
                //2. 自定义动图背景
                //3. 系统背景


                if(position == 0){
                    // A default-constructed SettingItem stands for the blank choice.
                    sendSettingChanged(10, new SettingItem());
                }
                else if(position == 1){
                    // 本地选择的动图
                    MediaSelector selector = new MediaSelector((FragmentActivity)context);
                    // The cast requires the host context to be a FragmentActivity. A cancelled or
                    // empty pick sends nothing, so no change is reported.
                    selector.selectGif(url -> {
                        if(!TextUtils.isEmpty(url)){
                            // Local picks carry 0 as the second argument and an empty title,
                            // whereas preset GIFs below carry 2 and their own title.
                            sendSettingChanged(10, new SettingItem(1, 0, "", url));
                        }
                    });
                }
                else{
                    // Positions from 2 on come from AppData.meltGifs, with t taken from the
                    // combined list.
                    sendSettingChanged(10, new SettingItem(1, 2, t.getTitle(), t.getPath()));
                }
            }
        });

        gridView.setAdapter(adapter);


    }
}
