/*
 * Shows a single dissolve-settings page inside the shared tabbed layout, with a confirm text that
 * sends code 100 and null data to the callback. setUp builds the page, gives it the callback for
 * its own changes, and attaches it to the ViewPager and TabLayout.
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
import com.dalmeren.subtitles.subviews.SettingDissovleFragment;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

public class DissolveSettingView extends FrameLayout {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Holds only the one page created in setUp; it grows if setUp is called again.
     */
    List<BaseView> fragments = new ArrayList<>();

    Context context;
    /**
     * Null until setUp assigns it, so confirm clicks are ignored before then.
     */
    ItemClickCallback listener;

    public DissolveSettingView(@NonNull Context context) {
        this(context, null);
    }

    public DissolveSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DissolveSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Uses the same layout as the other setting panels, so it expects the tabLayout, viewPager
        // and confirmText ids.
        inflate(context, R.layout.subview_background_setting, this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public void setUp(ItemClickCallback listener){

        // With one page, the TabLayout shows a single tab titled 溶图.
        SettingDissovleFragment dissolveFragment = new SettingDissovleFragment(context);
        dissolveFragment.setSettingChangedListener(listener);
        dissolveFragment.setTitle("溶图");
        fragments.add(dissolveFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);

        // Assigned only after the page is built, but before any page can be shown, so the page and
        // confirm use the same callback.
        this.listener = listener;
        viewPager.setAdapter(adapter);
        // With one page this limit is 1, which keeps the page built.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager already made the tabs; this loop replaces their text with each page's
        // title.
        for(int i=0; i<fragments.size(); i++){
            // 设置tab上的文字
            BaseView settingView = fragments.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(settingView.getTitle());
        }
    }
}
