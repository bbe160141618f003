// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): the header shown while a
// refresh runs.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text is fixed; the library's follows state.
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
        setText("正在刷新...");
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    /** Sets the background (primary) colour. */
    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    /** Sets the text (accent) colour. */
    public void setAccentColor(int color) {
        setTextColor(color);
    }
}
