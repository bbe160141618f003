/*
 * Shows a download progress dialog that cannot be cancelled: a progress bar with a percentage
 * label that slides along behind the bar's filled end. Call updateProgress only after show(),
 * since the views are looked up in onCreate.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

@Keep
public class UpgradeLoadingDialog extends Dialog {
    private Context mContext;

    private TextView tvProgress;
    private ProgressBar mProgressBar;
    private FrameLayout.LayoutParams mTvParams;
    private int space;

    public UpgradeLoadingDialog(Context context) {
        this(context, R.style.dialog);
    }

    public UpgradeLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade_loading);
        setCancelable(false);

        tvProgress = (TextView) findViewById(R.id.tv_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTvParams = (FrameLayout.LayoutParams) tvProgress.getLayoutParams();
        space = DisplayUtils.dpToPx(mContext, 22);
    }

    public void updateProgress(int max, int progress) {
        // Uses integer math, so max must be non-zero. For a 600-px bar at progress 50 of 100, the
        // fill ends at 300 px. The label moves only once that exceeds its width plus the 22-dp
        // space; its left margin then becomes 300 minus its width minus 12 dp.
        int currentProgress = (int) (mProgressBar.getWidth() * progress / max);
        if (currentProgress > tvProgress.getWidth() + space) {
            currentProgress = currentProgress - tvProgress.getWidth() - DisplayUtils.dpToPx(mContext, 12);
            mTvParams.setMargins(currentProgress, 0, 0, 0);
        }
        mProgressBar.setMax(max);
        // The label shows progress itself followed by %, so it reads as a percentage when max is
        // 100.
        tvProgress.setText(progress + "%");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(progress, true);
        } else {
            mProgressBar.setProgress(progress);
        }
    }
}
