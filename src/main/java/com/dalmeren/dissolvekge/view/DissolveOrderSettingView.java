/*
 * Offers two playback pages, in-order and at-the-same-time, each given the same AV list, and on
 * confirm hands back a DissolveData snapshot. setUp must run before confirm does anything, because
 * it supplies both the callback and the list. The same-time page marks one AV by setting isClip on
 * the shared objects, and the in-order page lets covers be dragged. Confirm reports which page is
 * showing as playInOrder.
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

import com.dalmeren.dissolvekge.model.DissolveData;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

public class DissolveOrderSettingView extends FrameLayout {

    TabLayout tabLayout;
    ViewPager viewPager;
    List<BaseView> fragments = new ArrayList<>();

    private Context context;
    private ItemClickCallback listener;
    /**
     * The same list instance is given to both pages; the same-time page changes isClip on its
     * elements.
     */
    private List<AV> avs;

    public DissolveOrderSettingView(@NonNull Context context) {
        this(context, null);
    }

    public DissolveOrderSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DissolveOrderSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);


        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onConfirmClick(View v) {
        if(listener != null){
            // A new list means later changes to avs do not alter the list already sent, though the
            // AV objects inside are still shared.
            List<AV> avlist = new ArrayList<AV>();
            avlist.clear();
            avlist.addAll(avs);

            DissolveData data = new DissolveData();
            data.avs = avlist;
            // Page 0 is the in-order page because setUp adds it first; for example, confirming
            // while the same-time page (index 1) is showing gives false.
            data.playInOrder = viewPager.getCurrentItem() == 0;

            // Code 100 carries the snapshot instead of null, unlike the other panels' confirm.
            listener.onItemClick(100, data);
        }
    }

    /**
     * Appends to fragments on each call, so call it once. avs must not be null when confirm runs,
     * or addAll throws.
     */
    public void setUp(List<AV> avs, ItemClickCallback listener){
        this.listener = listener;
        this.avs = avs;

        PlayInOrderFragment inOrderFragment = new PlayInOrderFragment(context);
        inOrderFragment.setTitle("顺序播放");
        inOrderFragment.setData(avs);
        inOrderFragment.setSettingChangedListener(listener);
        fragments.add(inOrderFragment);

        PlayeInSameTimeFragment sameTimeFragment = new PlayeInSameTimeFragment(context);
        sameTimeFragment.setTitle("同时播放");
        sameTimeFragment.setData(avs);
        sameTimeFragment.setSettingChangedListener(listener);
        fragments.add(sameTimeFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);

        viewPager.setAdapter(adapter);
        // Keeps both pages built, so neither page's list is rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for(int i=0; i<fragments.size(); i++){
            // 设置tab上的文字
            BaseView settingView = fragments.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(settingView.getTitle());
        }
    }
}
