/*
 * Dialog base whose setters only store layout options; onStart applies them to the window each
 * time the dialog is shown, so a setter takes effect on the next show.
 */
package com.dalmeren.text.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

/**
 * 对话框基类：可设进出动画、底部弹出、左右边距和点外部是否关闭
 */
public class BaseDialog extends Dialog {

    private int animStyle;
    private boolean showBottom;
    private int margin;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.TextBaseDialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 窗口属性在显示时生效：底部弹出时占满宽度，否则左右各留margin(dp)
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A centered dialog's width is the screen width minus the margin on both sides; e.g. if 16
        // dp converts to 48 px, a 1080 px screen gives 1080 - 96 = 984 px.
        params.width = showBottom ? WindowManager.LayoutParams.MATCH_PARENT
                : DisplayUtils.getScreenWidth(getContext()) - 2 * DisplayUtils.dpToPx(getContext(), margin);
        params.gravity = showBottom ? Gravity.BOTTOM : Gravity.CENTER;
        // 0 means no animation was set, which keeps the theme's window animation.
        if (animStyle != 0) {
            params.windowAnimations = animStyle;
        }
        window.setAttributes(params);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    /**
     * 左右边距，单位dp
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setOutCancel(boolean outCancel) {
        setCanceledOnTouchOutside(outCancel);
        // Both flags get the same value, so turning off outside taps also blocks the back key.
        setCancelable(outCancel);
    }
}
