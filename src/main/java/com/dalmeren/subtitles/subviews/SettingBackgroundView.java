/*
 * Builds the background picker tabs from optional preset values, and chooses which pages appear
 * from avType and the filter flag. Callers set avType and filterEnabled first, then call
 * setUpWithParams or setUpPages. That call creates each BaseView page with its preset from params,
 * gives every page the same ItemClickCallback, and binds the pages to the ViewPager and TabLayout.
 * The confirm button forwards id 100 with a null payload to that callback.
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

public class SettingBackgroundView extends FrameLayout {
    public SettingBackgroundView(@NonNull Context context) {
        this(context, null);
    }

    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    ItemClickCallback listener;
    List<BaseView> views = new ArrayList<>();
    /**
     * Only setUpPages reads this, so it must be set before that call.
     */
    private boolean filterEnabled = false;
    /**
     * The default -1 adds no avType-specific first page; only 4 and 5 add one.
     */
    private int avType = -1;

    public void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored until a setUp method stores the listener.
                if (listener != null) {
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public void setAvType(int avType) {
        this.avType = avType;
    }

    public SettingBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * Always includes the dissolve page.
     */
    public void setUpWithParams(ItemClickCallback listener, Map<String, String> params) {
        setUpPages(listener, params, true);
    }

    public void setUpPages(ItemClickCallback listener, Map<String, String> params, boolean withDissolve) {
        // A null map becomes an empty one, so every preset lookup below yields null instead of
        // throwing.
        if (params == null) {
            params = new HashMap<>();
        }
        this.listener = listener;


        // avType 4 and avType 5 each put their own page first; any other value starts with the
        // color page.
        if (avType == 4) {
            BaseView handrawSettingFragment = new SettingGif3DFragment(context, params.get("bg_gif_3d"));
            handrawSettingFragment.setSettingChangedListener(listener);
            handrawSettingFragment.setTitle("3D环绕");
            views.add(handrawSettingFragment);
        }

        if (avType == 5) {

            BaseView handrawSettingFragment = new SettingHandrawFragment(context, params.get("bg_handraw"));
            handrawSettingFragment.setSettingChangedListener(listener);
            handrawSettingFragment.setTitle("手绘背景");
            views.add(handrawSettingFragment);

        }

        // Each page gets the preset stored under its own key, except the video page, which takes
        // none.
        BaseView colorSettingFragment = new SettingColorFragment(context, params.get("bg_color"));
        colorSettingFragment.setSettingChangedListener(listener);
        colorSettingFragment.setTitle("纯背景");
        views.add(colorSettingFragment);


        BaseView videoFragment = new SettingVideoFragment(context);
        videoFragment.setSettingChangedListener(listener);
        videoFragment.setTitle("视频");
        views.add(videoFragment);

        BaseView imgFragment = new SettingImageFragment(context, params.get("bg_image"));
        imgFragment.setSettingChangedListener(listener);
        imgFragment.setTitle("图背景");
        views.add(imgFragment);


        BaseView gifFragment = new SettingGifFragment(context, params.get("bg_gif"));
        gifFragment.setSettingChangedListener(listener);
        gifFragment.setTitle("动背景");
        views.add(gifFragment);

        BaseView hotFragment = new SettingHotImageFragment(context, params.get("bg_hot"));
        hotFragment.setSettingChangedListener(listener);
        hotFragment.setTitle("热背景");
        views.add(hotFragment);

        if (withDissolve) {
            BaseView dissovleFragment = new SettingDissovleFragment(context, params.get("bg_rong"));
            dissovleFragment.setSettingChangedListener(listener);
            dissovleFragment.setTitle("溶图");
            views.add(dissovleFragment);
        }

        // When enabled, the filter page is always the last tab and starts at filter index 0.
        if (filterEnabled) {
            SettingFilterBackgroundFragment filterFragment = new SettingFilterBackgroundFragment(context, params.get("bg_filter"));
            filterFragment.setSettingChangedListener(listener);
            filterFragment.setTitle("滤镜");
            filterFragment.setFilterIndex(0);
            views.add(filterFragment);
        }

        // Example: avType 5, withDissolve true and the filter enabled give eight tabs, with the
        // SettingHandrawFragment page first and the filter page last. The offscreen limit is then
        // 8, so no page is destroyed while swiping.
        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // The tabs exist once setupWithViewPager has run, and this labels tab i with the title of
        // views[i].
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }


}
