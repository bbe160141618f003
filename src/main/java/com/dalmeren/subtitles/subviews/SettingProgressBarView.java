/*
 * Hosts the progress bar settings panel, reusing the background settings layout for its tab strip,
 * pager and confirm text. setUpWithOptions builds one SettingProgressBarFragment page wired to the
 * caller's callback and titles its tab. The confirm text reports code 100 with no item to that
 * callback, which is read from the field at click time.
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

public class SettingProgressBarView extends FrameLayout {

    Context context;
    ItemClickCallback listener;
    List<BaseView>  fragments = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;

    public SettingProgressBarView(@NonNull Context context) {
        this(context, null);
    }

    public SettingProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        TextView okText = findViewById(R.id.confirmText);
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(100, null);
            }
        });
    }


    /**
     * A null options map is replaced with an empty one. Each call appends another page to
     * fragments, then rebuilds the adapter and tabs from the whole list; the titles are set after
     * setupWithViewPager because that call creates the tabs.
     */
    public void setUpWithOptions(final ItemClickCallback listener, Map<String, String> options) {
        if (options == null) {
            options = new HashMap<>();
        }
        this.listener = listener;
        SettingProgressBarFragment backgroundFragment = new SettingProgressBarFragment(context);
        backgroundFragment.setSettingChangedListener(listener);
        backgroundFragment.setTitle("进度条");
        fragments.add(backgroundFragment);


        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter( );
        adapter.setViews(fragments );
        viewPager.setAdapter(adapter);
        // Keeping as many offscreen pages as there are pages stops the pager from dropping any of
        // them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0 ; i < fragments.size(); i++) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            t.setText(fragments.get(i).getTitle());
        }
    }
}
