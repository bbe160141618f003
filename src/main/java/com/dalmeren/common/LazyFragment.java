/*
 * Fragment base that waits to load data until the view exists and the fragment is marked visible,
 * then loads once. onCreateView inflates getLayoutId, calls initViews, then tries lazyLoad.
 * setUserVisibleHint, which may arrive before or after the view is made, tries again.
 */
package com.dalmeren.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment：视图建好且第一次对用户可见时才调用loadData
 */
public abstract class LazyFragment extends BaseFragment {

    private boolean viewCreated;
    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Set after initViews, so loadData always runs on views that are already set up.
        viewCreated = true;
        // Covers a fragment whose visible hint was already true when its view was created, such as
        // the default outside a pager.
        lazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        // Neither flag is ever reset, even when the view is destroyed and recreated, so loadData
        // runs once per fragment instance.
        if (viewCreated && getUserVisibleHint() && !loaded) {
            loaded = true;
            loadData();
        }
    }
}
