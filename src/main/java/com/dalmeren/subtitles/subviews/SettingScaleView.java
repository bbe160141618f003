/*
 * Hosts a single scale page inside a tab layout and view pager, with a confirm button that reports
 * code 100 and a null item to the listener. initViews inflates the layout and wires the button.
 * setUp or setUpPages then creates the SettingScaleFragment, hands it the listener, adds it to the
 * page list and builds the adapter and tabs. setScaleRatio forwards to that page, so it only works
 * once setup has created it.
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

public class SettingScaleView extends FrameLayout {
    Context context;
    /**
     * Pages shown by the pager, in tab order; setUpPages appends to this list.
     */
    List<BaseView> fragments = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Receives both the page's change events and the confirm click; it is null until setUpPages
     * runs, which the click handler checks for.
     */
    ItemClickCallback listener;

    /**
     * The scale page created by setUpPages; null before that.
     */
    SettingScaleFragment fragment;

    public SettingScaleView(@NonNull Context context) {
        this(context, null);
    }

    public SettingScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SettingScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        ((TextView) findViewById(R.id.confirmText)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    /**
     * Requires a prior setUp or setUpPages call, because fragment is only created there.
     */
    public void setScaleRatio(float value) {
        fragment.setScaleRatio(value);
    }

    public void setUp(ItemClickCallback listener) {
        setUpPages(listener, true);
    }

    public void setUpPages(ItemClickCallback listener, boolean keepOtherPages) {
        this.listener = listener;
        fragment = new SettingScaleFragment(context);
        fragment.setSettingChangedListener(listener);
        fragment.setTitle("比例");
        fragments.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page attached while paging, so no page view
        // is rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter, so their text is set afterwards
        // from each page's getTitle, index for index.
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(fragments.get(i).getTitle());
        }
    }
}
