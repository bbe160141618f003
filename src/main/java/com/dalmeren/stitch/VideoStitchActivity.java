/*
 * Arranges two to four videos from the intent in a stitch layout picked by their count, and lets
 * the user cycle through that layout's modes. Any other count shows a toast and finishes before a
 * layout is built. The layout view is added only after the frame has been measured, sized to the
 * largest 720:1280 box that fits inside it. Export shows percent progress in the progress dialog.
 * On a non-empty output path it opens the preview with the stitch picture type.
 */
package com.dalmeren.stitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.stitch.layout.BaseStitchLayout;
import com.dalmeren.stitch.layout.StitchFourLayout;
import com.dalmeren.stitch.layout.StitchThreeLayout;
import com.dalmeren.stitch.layout.StitchTwoLayout;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;

import java.util.ArrayList;

/**
 * 视频拼接：2到4个视频按布局摆进一个竖屏画面，每个视频可以缩放拖动选出显示的部分，导出后去预览
 */
public class VideoStitchActivity extends BaseActivity {

    private BaseStitchLayout stitchLayout;
    private int layoutMode = 0;
    /** 两个、三个视频的布局有6种，四个视频的有5种 */
    private int modeCount;

    public static void start(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, VideoStitchActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stitch);
    }

    @Override
    protected void initViews() {
        setTitleBar("视频拼接", true).setRightText("导出", v -> export());
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        if (paths.size() == 2) {
            stitchLayout = new StitchTwoLayout(this);
        } else if (paths.size() == 3) {
            stitchLayout = new StitchThreeLayout(this);
        } else if (paths.size() == 4) {
            stitchLayout = new StitchFourLayout(this);
        } else {
            showToast("请选择2到4个视频");
            finish();
            return;
        }
        modeCount = paths.size() == 4 ? 5 : 6;
        stitchLayout.setPaths(paths);
        stitchLayout.setLayoutMode(layoutMode);

        FrameLayout frame = findViewById(R.id.videoStitchLayout);
        // 按输出的宽高比(720x1280)放在中间
        frame.post(() -> {
            // Fits the 720x1280 output ratio into the frame. A 1080x1500 frame gives min(1.5,
            // 1.17) = 1.17, so the layout is 843x1500.
            float scale = Math.min(frame.getWidth() / 720f, frame.getHeight() / 1280f);
            frame.addView(stitchLayout, new FrameLayout.LayoutParams((int) (720 * scale), (int) (1280 * scale), Gravity.CENTER));
        });
        findViewById(R.id.videoStitchModeButton).setOnClickListener(v -> {
            // Wraps after the last mode; with five modes, mode 4 goes back to 0.
            layoutMode = (layoutMode + 1) % modeCount;
            stitchLayout.setLayoutMode(layoutMode);
        });
    }

    private void export() {
        showProgressDialog("导出中");
        // Each progress update re-shows the dialog with the new percent.
        stitchLayout.setOnVideoEditorProgressListener((editor, percent) -> showProgressDialog("导出中 " + percent + "%"));
        stitchLayout.export(path -> {
            dismissProgressDialog();
            // An empty or null path counts as failure.
            if (TextUtils.isEmpty(path)) {
                showToast("视频拼接失败");
            } else {
                VideoPreviewActivity.start(this, path, "", DalmerenUI.PICTURE_TYPE_STITCH, true);
            }
        });
    }
}
