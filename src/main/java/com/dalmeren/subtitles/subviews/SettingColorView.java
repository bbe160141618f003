/*
 * Hosts a tabbed pager of four setting pages, the color, gradient, font and mask pages. Each page
 * is a BaseView given its own entry of the data map, and all of them are wired to the same
 * ItemClickCallback. The layout and confirm button exist from construction, but the pages exist
 * only after setupFragments is called. The confirm text forwards code 100 with a null item to that
 * same callback.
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

public class SettingColorView extends FrameLayout {
    public SettingColorView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Pages in tab order. Both the pager adapter and the tab titles are built from this list.
     */
    List<BaseView> fragments = new ArrayList<>();
    Context context;
    TabLayout tabLayout;
    ItemClickCallback listener;
    ViewPager viewPager;

    private void initView(final Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_color_setting, this);
        tabLayout = findViewById(R.id.colorTabLayout);
        viewPager = findViewById(R.id.colorViewPager);
        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Code 100 is sent with no item. Until setupFragments supplies a listener, a
                    // tap does nothing.
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public SettingColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setupFragments(ItemClickCallback listener, Map<String, String> data) {
        // A null map is treated as empty, so every page then receives null data.
        if (data == null)
            data = new HashMap<>();

        this.listener = listener;
        // Each page reads its own key: color, gradient, font or mask. A key that is absent yields
        // null for that page.
        SettingColorStyleFragment colorFragment = new SettingColorStyleFragment(context, data.get("color"));
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("颜色");
        fragments.add(colorFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context, data.get("gradient"));
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingFontFragment fontFragment = new SettingFontFragment(context, data.get("font"));
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        SettingMaskFragment maskFragment = new SettingMaskFragment(context, data.get("mask"));
        maskFragment.setSettingChangedListener(listener);
        maskFragment.setTitle("蒙版");
        fragments.add(maskFragment);


        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page stays alive offscreen and switching tabs
        // does not rebuild any of them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates one tab per page. The titles are set afterwards from each
        // page's getTitle, using the same order as fragments.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
}
