package com.dalmeren.common;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment基类：持有所在的BaseActivity，标题用作Tab名
 */
public class BaseFragment extends Fragment {

    protected BaseActivity activity;

    private String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showToast(String msg) {
        activity.showToast(msg);
    }
}
