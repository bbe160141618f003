/*
 * Docks a dialog window to the bottom edge at full width and content height, with no decor
 * padding. Every constructor calls init() right after the platform Dialog is built, so a subclass
 * that overrides init() runs it before its own constructor body and field assignments.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalmeren.ui.R;

@Keep
public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        super(context, R.style.dialog);
        init();
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Runs from each constructor; the window already exists once the Dialog superclass constructor
     * returns, so getWindow() can be used here.
     */
    protected void init() {
        Window view = getWindow();
        view.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = view.getAttributes();
        view.getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = 0;
        view.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }
}
