/*
 * Hosts the indicator settings in a TabLayout and ViewPager that hold a single
 * SettingIndicatorFragment page, with a confirm button that reports through ItemClickCallback with
 * code 100. After construction, setup must be called before setIndicatorConfig or a confirm click,
 * since both use the fragment that setup creates. A config passed to setIndicatorConfig is shared
 * with the fragment, which edits it and sends code-50 updates as the user changes it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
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

public class SettingIndicatorView extends FrameLayout{
    Context context;

    private SettingIndicatorFragment indicatorFragment;
    ItemClickCallback listener;
    List<BaseView> pages = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;
    private IndicatorConfig config;

    public void setIndicatorConfig(IndicatorConfig config) {
        this.config = config;
        indicatorFragment.setIndicatorConfig(config);
    }

    public SettingIndicatorView(@NonNull Context context) {
        this(context, null);
    }

    public SettingIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout is inflated and the confirm button is wired before
     * setup can run.
     */
    public SettingIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound config, the fragment builds one from its current state and that
                // config is sent. With a bound config, null is sent, because that object was
                // already kept up to date through code-50 updates.
                if (listener != null) {
                    if (config == null) {
                        IndicatorConfig config = indicatorFragment.getIndicatorConfig();
                        listener.onItemClick(100, config);
                    } else {
                        listener.onItemClick(100, null);
                    }
                }
            }
        });
    }

    /**
     * The same callback receives both the fragment's setting changes and the confirm click.
     */
    public void setup(final ItemClickCallback listener, Map<String, String> data) {
        if (data == null)
            data = new HashMap<>();
        this.listener = listener;

        indicatorFragment = new SettingIndicatorFragment(context);
        indicatorFragment.setSettingChangedListener(listener);
        indicatorFragment.setTitle("指示灯");
        pages.add(indicatorFragment);

        SettingViewPagerAdapter sviewAdapter = new SettingViewPagerAdapter();
        sviewAdapter.setViews(pages);
        viewPager.setAdapter(sviewAdapter);
        viewPager.setOffscreenPageLimit(pages.size());
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per page, and each tab's text is then replaced with
        // that page's title.
        for (int i = 0; i < pages.size(); i++) {
            tabLayout.getTabAt(i).setText(pages.get(i).getTitle());
        }
    }

    /**
     * Plain holder passed between the view, the fragment and the callback. Defaults are a count of
     * 0, no shape (-1) and times of 0. The fragment stores times here as its microsecond values
     * divided by 1000, and bitmap stays null while no shape is chosen.
     */
    public static class IndicatorConfig {
        private Bitmap bitmap; // 指示灯图标
        private int count; // 指示灯个数
        private int shapeType = -1; // 形状，-1 为未选择
        private long beginTime = 0;
        private long endTime = 0;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getCount() {
            return count;
        }

        public long getBeginTime() {
            return beginTime;
        }
        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }
        public long getEndTime() {
            return endTime;
        }
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getShapeType() {
            return shapeType;
        }

        public void setShapeType(int shapeType) {
            this.shapeType = shapeType;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
