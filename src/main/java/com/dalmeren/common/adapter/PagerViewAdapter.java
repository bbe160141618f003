/*
 * Shows a fixed list of already-built views as ViewPager pages, adding a view to the container
 * when its page is created and removing it when the page is destroyed.
 */
package com.dalmeren.common.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {

    private List<View> views;

    public PagerViewAdapter(List<View> views) {

        // The list is stored as passed; a null list makes getCount throw.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == o;
    }

    /**
     * 初始化指定页
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // The same View object is reused for its position, so it must be removed in destroyItem
        // before it is added again.
        container.addView(view);
        return view;
    }

    /**
     * 销毁指定页
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
    }

}
