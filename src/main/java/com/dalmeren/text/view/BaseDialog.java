package com.dalmeren.text.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalmeren.ui.R;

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
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getContext().getResources().getDisplayMetrics());
        params.width = showBottom ? WindowManager.LayoutParams.MATCH_PARENT : screenWidth - 2 * marginPx;
        params.gravity = showBottom ? Gravity.BOTTOM : Gravity.CENTER;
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
        setCancelable(outCancel);
    }
}
