/*
 * Shows one category of text styles in a five-column grid and keeps the selection in step across
 * every instance. Picking an item posts a TEXT_ANIM_STYLE event that carries the style's type, and
 * also sends the StyleEntity to the listener with id 19. Each registered instance, the sender
 * included, receives the event on the main thread and marks the entries whose type matches.
 * setData must be called before any event with a non-empty type arrives, because selectStyle uses
 * the adapter that setData creates.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.data.MessageEvent;
import com.dalmeren.subtitles.adapter.StyleListAdapter;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioSettingStyleFragment extends BaseView {
    public AudioSettingStyleFragment(@NonNull Context context) {
        super(context);
    }

    private GridView gridView;
    private StyleListAdapter styleListAdapter;
    private List<StyleEntity> styles = new ArrayList<>();

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(5);

        // Registered on creation; unregistered while detached from the window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initView already registers, so this only re-registers after a detach; the check avoids a
        // second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops event delivery while detached, and onAttachedToWindow restores it.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStyleEvent(MessageEvent event) {
        // Other event codes are ignored, and so is an event without a bundle.
        if (event.getCode() == MessageEvent.TEXT_ANIM_STYLE) {
            Bundle data = event.getData();
            if (data != null) {
                String type = data.getString("type");
                selectStyle(type);
            }
        }
    }


    public void setData(List<StyleEntity> styles) {
        // Sorts the caller's list in place by StyleEntity's natural order, so the list passed in
        // is reordered too, and grid positions refer to the sorted order.
        Collections.sort(styles);
        this.styles = styles;

        styleListAdapter = new StyleListAdapter(context, styles);
        gridView.setAdapter(styleListAdapter);
        styleListAdapter.setSelectListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                Bundle data = new Bundle();
                // position indexes the same sorted list the adapter was built from, so it names
                // the clicked entry.
                data.putString("type", styles.get(position).type);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.TEXT_ANIM_STYLE, data));
                sendSettingChanged(19, styles.get(position));
            }
        });

    }


    public void selectStyle(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (styles != null) {
                for (StyleEntity style : styles) {
                    // Only the entries whose type equals the given one become selected and all
                    // others are cleared, so a type from another category clears every entry on
                    // this page.
                    style.isSelect = type.equals(style.type);
                }
                styleListAdapter.notifyDataSetChanged();
            }
        }

    }
}
