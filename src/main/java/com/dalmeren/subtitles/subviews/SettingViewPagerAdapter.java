/*
 * Serves a given list of BaseView pages to a ViewPager. Each page object is the view itself:
 * instantiateItem adds it to the container and returns it, and destroyItem removes that same view.
 * So pages are reused, never recreated, and isViewFromObject only needs an identity check.
 */
package com.dalmeren.subtitles.subviews;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置ViewPager的适配器
 */

public class SettingViewPagerAdapter extends PagerAdapter {

    private List<BaseView> views = new ArrayList<>();

    /**
     * The list reference is stored as given, so later changes to the caller's list change the
     * pages this adapter reports.
     */
    public void setViews(List<BaseView> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
