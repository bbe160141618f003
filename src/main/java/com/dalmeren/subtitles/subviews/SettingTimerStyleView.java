/*
 * Hosts three tabbed setting pages (colour, gradient and font) with a confirm button that reports
 * code 100 and a null item. setUpPages builds each page from its preset in the map, gives all
 * three the same listener, then binds the pager and tab titles. The listener is also stored on the
 * view, so confirm clicks and page events reach one callback.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingTimerStyleView extends FrameLayout {
    Context context;
    List<BaseView> fragments = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Null until setUpPages runs; the confirm handler checks for that.
     */
    ItemClickCallback listener;

    public SettingTimerStyleView(@NonNull Context context) {
        this(context, null);
    }

    public SettingTimerStyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SettingTimerStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_color_setting, this);
        tabLayout = findViewById(R.id.colorTabLayout);
        viewPager = findViewById(R.id.colorViewPager);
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
     * The keys read from map are "color", "gradient" and "font"; a missing key passes null to that
     * page's constructor.
     */
    public void setUpPages(ItemClickCallback listener, Map<String, String> map) {
        if (map == null)
            map = new HashMap<>();

        this.listener = listener;
        BaseView colorSettingFragment = new SettingColorFragment(context, map.get("color"));
        colorSettingFragment.setSettingChangedListener(listener);
        colorSettingFragment.setTitle("颜色");
        // Insertion order fixes tab order: colour at 0, gradient at 1, font at 2.
        fragments.add(colorSettingFragment);

        BaseView gradientFragment = new SettingGradientFragment(context, map.get("gradient"));
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        BaseView fontSettingFragment = new SettingFontFragment(context, map.get("font"));
        fontSettingFragment.setSettingChangedListener(listener);
        fontSettingFragment.setTitle("字体");
        fragments.add(fontSettingFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all three pages alive, so switching tabs does not
        // rebuild a page.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        // Titles are applied after setupWithViewPager because that call creates the tabs from the
        // adapter.
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(fragments.get(i).getTitle());
        }

    }

}
