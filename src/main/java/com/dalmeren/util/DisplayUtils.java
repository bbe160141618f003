/*
 * Converts dp and sp to whole pixels, reads the screen width, and checks or hides the soft
 * keyboard for an Activity. The overloads without a Context use the system-wide display metrics.
 * The others use the given Context's resources, which can differ when an app overrides its
 * configuration.
 */
package com.dalmeren.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 尺寸换算与软键盘
 */
public class DisplayUtils {

    /**
     * dp转px，按系统屏幕密度换算，用于没有Context的地方
     */
    public static int dpToPx(float dp) {
        // The cast truncates. For example, 1.5dp at density 2.75 is 4.125, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * sp转px，按系统字体缩放换算
     */
    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 可见区域比根布局矮出屏幕高度的1/4以上时，认为软键盘在显示
     */
    public static boolean isSoftInputShown(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // Example: a decor view 2000px tall with 1200px visible gives a difference of 800. That is
        // above 2000/4 = 500, so the keyboard counts as shown.
        int heightDiff = rootView.getHeight() - visible.height();
        return heightDiff > rootView.getHeight() / 4;
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the request still
        // reaches this window.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
