/*
 * Hosts the gesture picker as a single tab in a ViewPager with a confirm button. Construction only
 * inflates the layout and wires the confirm button; setUp must follow to create the gesture page,
 * attach the adapter and name the tabs. Confirm passes the selected GestureInfo, or null when none
 * is selected, to the callback with code 100. applySettings and enableAllGestures forward to the
 * page.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手绘手势选择
 */

public class SettingHandDrawGestureView extends FrameLayout {
    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;

    ItemClickCallback listener;

    private SettingHandDrawGestureFragment gestureFragment;

    List<BaseView> pages = new ArrayList<>();

    public SettingHandDrawGestureView(@NonNull Context context) {
        this(context, null);
    }

    public void setUp(ItemClickCallback listener) {
        this.listener = listener;

        // Each call appends another page to pages, so calling setUp twice adds a second gesture
        // page.
        gestureFragment = new SettingHandDrawGestureFragment(context);
        gestureFragment.setSettingChangedListener(listener);
        gestureFragment.setTitle("手势");
        pages.add(gestureFragment);

        SettingViewPagerAdapter viewPagerAdapter = new SettingViewPagerAdapter();
        viewPagerAdapter.setViews(pages);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit equal to the page count keeps every page alive, so the gesture page's selection
        // survives tab switches.
        viewPager.setOffscreenPageLimit(pages.size());

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter, so titles are set afterwards from
        // each page.
        for (int i = 0; i < pages.size(); i++) {
            tabLayout.getTabAt(i).setText(pages.get( i).getTitle());
        }
    }

    public SettingHandDrawGestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initView(final Context context) {
        // Stored first because setUp builds the gesture page from this field.
        this.context = context;
        FrameLayout.inflate(context, R.layout.subview_background_setting, this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView textView = findViewById(R.id.confirmText);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setUp the listener is null, so confirm does nothing.
                if (listener != null) {
                    listener.onItemClick(100, gestureFragment.getSelectedGestureInfo());
                }
            }
        });
    }

    public SettingHandDrawGestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void applySettings(int gestureId, float progress) {
        // gestureFragment exists only after setUp; calling this or enableAllGestures earlier
        // throws NullPointerException.
        gestureFragment.applySettings(gestureId, progress);
    }

    public void enableAllGestures() {
        gestureFragment.enableAllGestures();
    }
}
