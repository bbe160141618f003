/*
 * Short notice dialog that closes itself after it is shown.
 */
package com.dalmeren.subtitles.subviews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dalmeren.ui.R;

/**
 * 录音时间太短的提示弹窗，显示1秒后自动关闭。
 */
public class RecordTooShortDialog extends Dialog {

    public RecordTooShortDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_too_short);
    }

    @Override
    public void show() {
        super.show();
        // The dismiss is posted on the decor view 1000 ms after show, so each call to show
        // schedules its own close.
        getWindow().getDecorView().postDelayed(this::dismiss, 1000);
    }
}
