/*
 * Hosts the opening animation settings panel: it inflates a tab strip, a pager and a confirm text,
 * and setUp builds a single SettingOpenAnimationFragment page wired to the caller's callback. The
 * confirm text reports code 100 with no item to that callback. The page is kept in a field so that
 * setAnimation can pass a saved configuration on to it, which only works after setUp has run.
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

import com.dalmeren.music.entity.OpenAnimationConfig;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SettingOpenAnimationView extends FrameLayout {

    Context context;
    ItemClickCallback listener;
    /**
     * Null until setUpTabs runs; setAnimation calls straight through it.
     */
    SettingOpenAnimationFragment fragment;
    List<BaseView> fragments = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;

    public SettingOpenAnimationView(@NonNull Context context) {
        this(context, null);
    }

    public SettingOpenAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingOpenAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    public void setAnimation(OpenAnimationConfig config) {
        fragment.setAnimation(config);
    }


    public void setUp(final ItemClickCallback listener) {
        setUpTabs(listener, true);
    }
    /**
     * Adds the page and attaches the adapter, then lets setupWithViewPager create the tabs from
     * it; the titles are set afterwards, by position, because the tabs exist only after that call.
     * Setting the offscreen limit to the page count keeps every page attached.
     */
    public void setUpTabs(final ItemClickCallback listener, boolean hasTab) {

            this.listener = listener;
            fragment = new SettingOpenAnimationFragment(context);
            fragment.setSettingChangedListener(listener);
            fragment.setTitle("开屏动画");
            fragments.add(fragment);
            SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
            adapter.setViews(fragments);
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(fragments.size());

            tabLayout.setupWithViewPager(viewPager);

            for (int i = 0; i < fragments.size(); i++) {
                TabLayout.Tab t = tabLayout.getTabAt(i);
                t.setText(fragments.get(i).getTitle());
            }


    }
}
