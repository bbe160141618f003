/*
 * Plays a temporary video in a looping preview and lets the user save it under a chosen name,
 * optionally sharing it afterwards. Both bottom buttons run the same chain and differ only in the
 * share flag: storage permission check, an optional VIP check, a file-name dialog, an overwrite
 * prompt when the target exists, then a copy on an IO thread whose Boolean result is handled on
 * the main thread. A successful copy deletes the source, notifies the media scanner, posts
 * SAVE_SUCCESS and finishes. Confirming the back prompt instead deletes the source and posts
 * SAVE_CANCEL.
 */
package com.dalmeren.prev;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.InputDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.PermissionUtil;
import com.dalmeren.util.ShareUtils;
import com.dalmeren.util.StringUtils;
import com.lansosdk.videoeditor.MediaInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class VideoPreviewActivity extends BaseActivity {

    /**
     * Read from the needVip extra; when true, saving proceeds only if checkUserVip returns true.
     */
    private boolean vipRequired;
    /**
     * Source file shown in the player; it is deleted after a successful copy or a confirmed
     * discard.
     */
    private String videoPath;


    /**
     * Builds the launch intent; initViews reads back the path and needVip extras, and
     * showFileNameDialog reads the title extra.
     */
    @Keep
    public static void start(Context context, String path, String title, int type, boolean needVip) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("needVip", needVip);
        context.startActivity(intent);
    }

    VideoPlayer player;

    @Override
    protected void initViews() {
        // The title-bar back button goes through onBackPressed, so it shows the same discard
        // prompt as the system back key.
        setTitleBar("保存视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        player = findViewById(R.id.videoPlayer);
        vipRequired = getIntent().getBooleanExtra("needVip", false);
        videoPath = getIntent().getStringExtra("path");

        // Probes the file's dimensions; when prepare succeeds, the player's ConstraintLayout ratio
        // becomes width:height, so 1080 by 1920 gives "1080:1920" and the view matches a portrait
        // video. If probing fails, the layout's own ratio is left as is.
        MediaInfo mediaInfo = new MediaInfo(videoPath);
        if (mediaInfo.prepare()) {
            int width = mediaInfo.getWidth();
            int height = mediaInfo.getHeight();
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) player.getLayoutParams();
            params.dimensionRatio = width + ":" + height;
            player.setLayoutParams(params);
        }

        findViewById(R.id.saveText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWithPermission(false);
            }
        });
        findViewById(R.id.shareText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWithPermission(true);
            }
        });
        player.setVideoPath(videoPath).setLooping(true)
                .bindSurfaceListener();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only closes the screen through the confirm branch, which
        // discards the video.
        new PromptDialog(activity, "确定放弃保存当前视频吗？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    // Discarding removes the source file, then SAVE_CANCEL is sent before the
                    // screen closes.
                    CommUtil.deleteFile(videoPath);
                    sendEvent(MessageEvent.SAVE_CANCEL);
                    finish();
                }
            }
        }).setTitle("提示").show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.startPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.endPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Player cleanup is split: the controller is released at onStop and playback is stopped at
        // onDestroy.
        player.releaseController();
    }

    /**
     * share is carried unchanged through the name dialog, the overwrite prompt and the background
     * save to onSaveResult. Both storage permissions must be granted; a denial only shows a toast,
     * so the user can tap again.
     */
    private void saveWithPermission(final boolean share) {
        checkNeedPermission(new PermissionUtil.PermissionCallBack() {
            @Override
            public void onSuccess() {
                if (vipRequired) {
                    if (checkUserVip()) {
                        showFileNameDialog(share);
                    }
                } else {
                    showFileNameDialog(share);
                }
            }

            @Override
            public void onFailed() {
                showToast(getString(R.string.toast_request_fail));
            }

            @Override
            public void onShouldShow() {
                showToast(getString(R.string.toast_request_permission_refuse));
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    private void showFileNameDialog(final boolean share) {
        // Prefill for the name dialog is the title extra, or, when that is empty, the app name
        // plus day, hour and minute: day 3 at 14:05 gives "<app name>_031405".
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = String.format("%s_%s", AppUtils.getAppName(), DateFormat.format("ddkkmm", new Date()));
        }
        new InputDialog(activity, title, new InputDialog.InputDialogListener() {
            @Override
            public void onResult(Dialog dialog, boolean isDefined, String content) {
                // Checks run in order: empty input, empty after filtering special characters, then
                // more than 15 characters, so a 16-character filtered name is rejected and a
                // 15-character one is accepted. Each rejection returns before dismiss, which
                // leaves the dialog open for another try.
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(activity, "文件名称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                String filename = StringUtils.filterSpecialChars(content);
                if (StringUtils.isEmpty(filename)) {
                    Toast.makeText(activity, "文件名称不能定义为特殊字符", Toast.LENGTH_LONG).show();
                    return;
                }

                if (filename.length() > 15) {
                    showToast("文件名称长度不能大于15个字符，请重新设置~");
                    return;
                }
                dialog.dismiss();
                // Keeps the source extension, so "/cache/tmp.mp4" yields ".mp4"; the path must
                // contain a '.', since substring(-1) throws.
                String tail = videoPath.substring(videoPath.lastIndexOf("."));
                String file = FileManager.get().getOutVideoPath(filename + tail);

                File destFile = new File(file);
                if (destFile.exists()) {
                    confirmOverwrite(destFile, share);
                } else {
                    saveInBackground(destFile, share);
                }
            }
        }).setSingleText("完成").setTitle("编辑名称").show();
    }

    @SuppressLint("CheckResult")
    private void saveInBackground(final File destFile, final boolean share) {
        showProgressDialog("保存中");
        // The copy runs on an IO thread and its Boolean reaches onSaveResult on the main thread.
        // The progress dialog is dismissed by the completion action on success and by onSaveError
        // on failure, because only one of those callbacks runs.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            copyVideoFile(destFile, emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                            onSaveResult(destFile, share, (Boolean) data);
                        },
                        (error) -> {
                            onSaveError(error);
                        }, this::dismissProgressDialog);
    }

    /**
     * Declining saves nothing, and the name dialog is already closed; the user can tap save again.
     */
    private void confirmOverwrite(final File destFile, final boolean share) {
        new PromptDialog(activity, "自定义文件名已存在，是否覆盖保存？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    saveInBackground(destFile, share);
                }
            }
        }).setTitle("提示").show();
    }

    private void copyVideoFile(File destFile, ObservableEmitter emitter) {
        boolean result = false;
        try {
            // The source is deleted only when the copy reports success, so a failed copy leaves it
            // in place for a retry.
            result = FileUtils.copyFile(videoPath, destFile.getPath());
            if (result) {
                CommUtil.deleteFile(videoPath);
            }
            emitter.onNext(result);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();

    }

    private void onSaveResult(File file, boolean share, Boolean result) {
        if (result) {
            //更新图库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
            sendBroadcast(intent);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
            showToast("保存成功");
            // Sharing is posted 300 ms later on a main-thread Handler while the activity finishes
            // at once; shareFile is static and uses DalmerenUI's context, so it does not depend on
            // this activity.
            if (share) {
                new Handler().postDelayed(() -> {
                    shareFile(file);
                }, 300L);
            }
            finish();
        } else {
            showToast("保存失败");
        }
    }

    private static void shareFile(File file) {
        ShareUtils.share(DalmerenUI.getContext(), file.getPath());
    }

    /**
     * The error itself is dropped; the user sees the same failure toast as for a false result.
     */
    private void onSaveError(Throwable data) {
        dismissProgressDialog();
        showToast("保存失败");
    }


}
