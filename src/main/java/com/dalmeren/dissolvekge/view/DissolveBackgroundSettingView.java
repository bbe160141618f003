/*
 * Builds a tabbed background settings panel with four pages: color, image, GIF and hot-image. The
 * constructor inflates the shared layout and wires the confirm text. setUp must then be called to
 * pass in the callback, create the pages and attach them to the ViewPager and TabLayout. Each page
 * reports its own changes directly to that callback, while confirm sends code 100 with no data.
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
import com.dalmeren.subtitles.subviews.SettingColorFragment;
import com.dalmeren.subtitles.subviews.SettingGifFragment;
import com.dalmeren.subtitles.subviews.SettingHotImageFragment;
import com.dalmeren.subtitles.subviews.SettingImageFragment;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

public class DissolveBackgroundSettingView extends FrameLayout {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Pages in tab order: entry i is ViewPager page i and tab i.
     */
    List<BaseView> fragments = new ArrayList<>();

    Context context;
    /**
     * Null until setUp runs, so confirm clicks made before then do nothing.
     */
    ItemClickCallback listener;

    public DissolveBackgroundSettingView(@NonNull Context context) {
        this(context, null);
    }

    public DissolveBackgroundSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DissolveBackgroundSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Passing this as the root attaches the layout's children directly under this FrameLayout,
        // which lets the findViewById calls below find them.
        inflate(context, R.layout.subview_background_setting, this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm action goes through here, as code 100 with null data; setting
                // changes are sent by the pages themselves.
                if(listener != null){
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    /**
     * Each call appends four new pages to fragments, and fragments is never cleared, so this is
     * meant to run once per view.
     */
    public void setUp(ItemClickCallback listener){
        this.listener = listener;

        SettingColorFragment colorFragment = new SettingColorFragment(context);
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("纯背景");
        fragments.add(colorFragment);

        SettingImageFragment imageFragment = new SettingImageFragment(context);
        imageFragment.setSettingChangedListener(listener);
        imageFragment.setTitle("图背景");
        fragments.add(imageFragment);

        SettingGifFragment gifFragment = new SettingGifFragment(context);
        gifFragment.setSettingChangedListener(listener);
        gifFragment.setTitle("动背景");
        fragments.add(gifFragment);

        SettingHotImageFragment hotImageFragment = new SettingHotImageFragment(context);
        hotImageFragment.setSettingChangedListener(listener);
        hotImageFragment.setTitle("热背景");
        fragments.add(hotImageFragment);


        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);

        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page built, so no page view is destroyed
        // when the user swipes away from it.
        viewPager.setOffscreenPageLimit(fragments.size());
        // setupWithViewPager creates one tab per adapter page; the loop below then sets each tab's
        // text from its page's title.
        tabLayout.setupWithViewPager(viewPager);

        for(int i=0; i<fragments.size(); i++){
            // 设置tab上的文字
            BaseView settingView = fragments.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(settingView.getTitle());
        }
    }
}
