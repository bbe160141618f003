/*
 * Base fragment that keeps its host as a BaseActivity once attached and passes toasts to it. It
 * also holds a settings listener, so the fragment can report option changes through
 * sendSettingChangedEvent to whoever set that listener.
 */
package com.dalmeren.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dalmeren.subtitles.callback.ItemClickCallback;

/**
 * Fragment基类：持有所在的BaseActivity，标题用作Tab名
 */
public class BaseFragment extends Fragment {

    protected BaseActivity activity;

    private String title;

    private ItemClickCallback settingChangedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity makes this cast throw ClassCastException; activity is
        // null until onAttach.
        activity = (BaseActivity) context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showToast(String msg) {
        // Uses the activity set in onAttach.
        activity.showToast(msg);
    }

    /**
     * 设置页选项变化的回调
     */
    public void setSettingChangedListener(ItemClickCallback listener) {
        this.settingChangedListener = listener;
    }

    /**
     * 通知设置变化；未设置回调时忽略
     */
    public void sendSettingChangedEvent(int settingFunctionId, Object obj) {
        if (settingChangedListener != null) {
            // The id and object are passed to onItemClick unchanged.
            settingChangedListener.onItemClick(settingFunctionId, obj);
        }
    }
}
