/*
 * Builds a tabbed background picker. The constructor inflates the layout and wires the confirm
 * button. setUp or setUpPages then creates one BaseView page per background kind, gives each page
 * the same ItemClickCallback, and binds the pages to the ViewPager and TabLayout. Pages report
 * their changes through that callback, and the confirm button sends id 100 with a null payload
 * through it, so one listener receives everything the panel produces. setUpPages must run after
 * construction, because it uses the context, pager and tabs that initView sets.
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

public class AudioSettingBackgroundView extends FrameLayout {
    public AudioSettingBackgroundView(@NonNull Context context) {
        this(context, null);
    }

    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    ItemClickCallback listener;
    /**
     * Pages in tab order: index i in this list becomes tab i.
     */
    List<BaseView> views = new ArrayList<>();

    public void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click does nothing until setUpPages has stored a listener.
                if (listener != null) {
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    /**
     * withDissolve only appends a last page, so the first five tabs keep the same indexes either
     * way.
     */
    public void setUpPages(ItemClickCallback listener, boolean withDissolve) {
        this.listener = listener;

        BaseView colorSettingFragment = new SettingColorFragment(context);
        colorSettingFragment.setSettingChangedListener(listener);
        colorSettingFragment.setTitle("纯背景");
        views.add(colorSettingFragment);


        BaseView videoFragment = new SettingVideoFragment(context);
        videoFragment.setSettingChangedListener(listener);
        videoFragment.setTitle("视频");
        views.add(videoFragment);

        BaseView imgFragment = new SettingImageFragment(context);
        imgFragment.setSettingChangedListener(listener);
        imgFragment.setTitle("图背景");
        views.add(imgFragment);


        BaseView gifFragment = new SettingGifFragment(context);
        gifFragment.setSettingChangedListener(listener);
        gifFragment.setTitle("动背景");
        views.add(gifFragment);

        BaseView hotFragment = new SettingHotImageFragment(context);
        hotFragment.setSettingChangedListener(listener);
        hotFragment.setTitle("热背景");
        views.add(hotFragment);

        if (withDissolve) {
            BaseView dissovleFragment = new SettingDissovleFragment(context);
            dissovleFragment.setSettingChangedListener(listener);
            dissovleFragment.setTitle("溶图");
            views.add(dissovleFragment);
        }

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive while swiping, so each page keeps
        // its own state; with six pages the limit is 6.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates the tabs first, and this loop then labels tab i with the
        // title of views[i].
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    /**
     * Shortcut that always includes the dissolve page.
     */
    public void setUp(ItemClickCallback listener) {
        setUpPages(listener, true);
    }

    public AudioSettingBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSettingBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }
}
