/*
 * Recording dialog with no title. Its four views are looked up once in the constructor and then
 * updated by four separate setters, one per view. Touching outside the dialog does not close it.
 */
package com.dalmeren.subtitles.subviews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeren.ui.R;

/**
 * 录音弹窗：显示当前音量等级、已录时长、录制进度和可录总时长。
 */
public class RecordDialog extends Dialog {
    private ProgressBar volumeBar;
    private TextView recordTimeText;
    private ProgressBar progressBar;
    private TextView totalTimeText;

    public RecordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record);
        // Only outside taps are blocked; setCancelable is left unchanged, so the back key can
        // still cancel.
        setCanceledOnTouchOutside(false);
        volumeBar = findViewById(R.id.volumeBar);
        recordTimeText = findViewById(R.id.recordTimeText);
        progressBar = findViewById(R.id.recordProgressBar);
        totalTimeText = findViewById(R.id.totalTimeText);
    }

    /**
     * 音量等级，最小为3，声音越大等级越高
     */
    public void setNum(int num) {
        volumeBar.setProgress(num);
    }

    public void setRecordTime(String time) {
        recordTimeText.setText(time);
    }

    /**
     * 录制进度（百分比）
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    /**
     * 可录制的总时长（秒）
     */
    public void setTotalTime(int seconds) {
        // Appends "s" to the number, so 60 shows as "60s".
        totalTimeText.setText(seconds + "s");
    }
}
