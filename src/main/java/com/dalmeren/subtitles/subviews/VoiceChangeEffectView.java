/*
 * Grid of voice options that reports each pick and the confirm action to an ItemClickCallback set
 * by setUp. Clicks made before setUp are still highlighted but are not reported.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.ui.R;

/**
 * 变声面板：选中的变声类型以代码33发送（“无”发送null，即原声），确认按钮发送代码100。
 */
public class VoiceChangeEffectView extends FrameLayout {
    private ItemClickCallback listener;

    public VoiceChangeEffectView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.subview_voice_change_setting, this);
        // voiceTypes 与 voiceOptions 第1项起一一对应
        new EditorDataLoader().loadAllIfNeeded();
        GridView gridView = findViewById(R.id.gridView);
        StyleAdapter2 adapter = new StyleAdapter2(context, AppData.voiceOptions);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectPosition(position);
                if (listener != null) {
                    // Position 0 is the "none" cell, so the type index is position minus 1; e.g.
                    // position 3 sends voiceTypes item 2.
                    listener.onItemClick(33, position == 0 ? null : AppData.voiceTypes.get(position - 1));
                }
            }
        });
        findViewById(R.id.confirmText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Confirm carries no value, only its code.
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public void setUp(ItemClickCallback listener) {
        this.listener = listener;
    }
}
