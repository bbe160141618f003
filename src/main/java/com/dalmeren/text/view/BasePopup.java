/*
 * PopupWindow base built from an activity that adds no behavior of its own.
 */
package com.dalmeren.text.view;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * 弹出层基类
 */
public class BasePopup extends PopupWindow {

    public BasePopup(Activity activity) {
        super(activity);
    }
}
