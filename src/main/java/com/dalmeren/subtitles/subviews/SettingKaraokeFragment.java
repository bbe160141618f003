/*
 * Shows the karaoke presets from AppData.karaokePresets in a grid. A tap turns into a
 * comma-separated menuIndex, where a leading "1," marks two-line karaoke. That menuIndex sets the
 * adapter's selection and goes out as setting 15.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;

public class SettingKaraokeFragment extends BaseView {


    public SettingKaraokeFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * The adapter may not exist yet, hence the null check.
     */
    public void setKalaok2Line(boolean karaoke2Line){
        StyleAdapter2 adapter = this.adapter;
        if(adapter != null){
            adapter.setKaraokeSelected(karaoke2Line);
        }
    }


    public SettingKaraokeFragment(@NonNull Context context, String menuIndex, boolean karaokeTwoLine) {
        super(context);
        // Sets the two-line flag before the saved selection is applied.
        setKalaok2Line(karaokeTwoLine);
        if(menuIndex != null){
            applyData(menuIndex.split(","));
        }
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        // Runs before the adapter below reads AppData.karaokePresets.
        new EditorDataLoader().loadAllIfNeeded();
        GridView gridView = findViewById(R.id.gridView);
        adapter = new StyleAdapter2(context, AppData.karaokePresets);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.karaokePresets.get(position);
                // Clear turns off two-line mode and keeps only the tapped index.
                if(item.getAction() == SettingItem.ACTION_CLEAR){
                    //清除
                    setKalaok2Line(false);
                    item.menuIndex = String.valueOf(position);
                }else if(item.getAction() == SettingItem.ACTION_CUSTOM2){
                    //切换双行卡拉OK
                    setKalaok2Line(!adapter.isKaraokeSelected());
                    String menuIndex = adapter.getSelectedKeys();
                    if(adapter.isKaraokeSelected()){
                        if(TextUtils.isEmpty(menuIndex)) {
                            item.menuIndex = String.valueOf(position);
                        }else{
                            // Prefixes the keys, e.g. keys "4" give "1,4".
                            item.menuIndex = String.format("1,%s", menuIndex);
                        }
                    }else{
                        // Strips the prefix, e.g. "1,4" gives "4".
                        item.menuIndex = menuIndex.replaceAll("1,", "");
                    }
                }else{
                    if(adapter.isKaraokeSelected()){
                        // Keeps two-line mode with the tapped preset, e.g. position 5 gives "1,5".
                        item.menuIndex = String.format("1,%s", position);
                    }else{
                        item.menuIndex = String.valueOf(position);
                    }
                }

                item.menuName = getMenuName();
                // The same string that is sent also drives the adapter's selection.
                String[] menuIndex = item.menuIndex.split(",");
                adapter.setSelection(menuIndex);
                sendSettingChanged(15, item);
            }
        });
    }

    public String getMenuName() {
        return "karaoke";
    }
}
