/*
 * Shows a single image background page inside the shared tabbed layout. The constructor inflates
 * the layout and wires the confirm text, which sends code 100 and null data. setUp stores the
 * callback, builds the page with that callback so it reports its own changes, and attaches the
 * page to the ViewPager and TabLayout.
 */
package com.dalmeren.dissolvekge.view;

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
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.subtitles.subviews.SettingImageFragment;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ImageSettingView extends FrameLayout {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Holds only the image page created in setUp; it grows if setUp is called again.
     */
    List<BaseView> fragments = new ArrayList<>();

    Context context;
    /**
     * Null until setUp runs, so confirm clicks before then send nothing.
     */
    ItemClickCallback listener;

    public ImageSettingView(@NonNull Context context) {
        this(context, null);
    }

    public ImageSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Passing this as the root puts the layout's views directly under this FrameLayout, which
        // lets the lookups below find them.
        inflate(context, R.layout.subview_background_setting, this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Confirm never carries data; the chosen image reaches the callback through
                    // the page's own change events.
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public void setUp(ItemClickCallback listener){
        // Stored before the page is built, so confirm and the page share one callback.
        this.listener = listener;

        SettingImageFragment imageFragment = new SettingImageFragment(context);
        imageFragment.setSettingChangedListener(listener);
        imageFragment.setTitle("图背景");
        fragments.add(imageFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);

        viewPager.setAdapter(adapter);
        // With one page this limit is 1, which keeps the page built.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager already created one tab per page; this loop overrides each tab's text
        // with its page's title, here 图背景.
        for(int i=0; i<fragments.size(); i++){
            // 设置tab上的文字
            BaseView settingView = fragments.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(settingView.getTitle());
        }
    }
}
