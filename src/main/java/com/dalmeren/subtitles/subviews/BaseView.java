/*
 * Base for the setting pages. It holds a tab title, the context and an ItemClickCallback. It gives
 * subclasses sendSettingChanged to report a change by id, and applyData to push preset values into
 * a StyleAdapter2 when a subclass has set one.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.callback.ItemClickCallback;

public abstract class BaseView extends FrameLayout {
    private String title;
    protected StyleAdapter2 adapter;


    public BaseView(@NonNull Context context) {
        this(context, null);
    }

    protected Context context;
    protected ItemClickCallback listener;

    /**
     * Called from the constructor after context is set but before any subclass constructor body or
     * field initializer runs, so implementations can use context but not their own initialized
     * fields.
     */
    protected abstract void initView(Context context);

    public void sendSettingChanged(int settingFunctionId, Object obj) {
        // Changes are dropped until setSettingChangedListener has been called.
        if (listener != null) {
            listener.onItemClick(settingFunctionId, obj);
        }

    }

    public String getTitle() {
        return title;
    }

    public void setSettingChangedListener(ItemClickCallback listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }


    /**
     * 应用预设数据
     */
    public void applyData(String... data) {
        // A call with no arguments passes an empty array, which still reaches setSelection;
        // nothing happens while adapter is unset.
        if (data != null && adapter != null) {
            adapter.setSelection(data);
        }
    }
}
