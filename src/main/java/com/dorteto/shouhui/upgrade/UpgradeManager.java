/*
 * Process-wide singleton driving one upgrade flow. checkUpgrade fetches the published version,
 * compares its code with the installed code and, if newer, opens a dialog. Confirming starts a
 * download into a temp file while a progress dialog tracks it. When the download finishes, the
 * file goes to the system package installer. Each step takes the same activity for dialogs, toasts
 * and starting the installer.
 */
package com.dorteto.shouhui.upgrade;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.component.UpgradeLoadingDialog;
import com.dalmeren.request.ApiSubcriber;
import com.dalmeren.request.ObservableDecorator;
import com.dorteto.shouhui.entity.AppVersion;
import com.dorteto.shouhui.entity.VersionResult;
import com.dorteto.shouhui.request.RequestClient;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;

/**
 * Compares the latest published version with the installed one and, when it is newer, offers to
 * download the APK (with a progress dialog) and hands it to the system installer.
 */
public class UpgradeManager {

    /**
     * Created eagerly; the class holds no state, so sharing one instance across callers needs no
     * locking.
     */
    private static final UpgradeManager instance = new UpgradeManager();

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return instance;
    }

    /**
     * silent is true for a check nobody asked for: then "already up to date" is not shown.
     */
    public void checkUpgrade(BaseActivity activity, boolean silent) {
        ObservableDecorator.decorate(RequestClient.getInstance().getAppVersion()).subscribe(new ApiSubcriber<VersionResult>() {
            @Override
            public void onResult(VersionResult result) {
                AppVersion version = result.getData();
                // A null version, an equal code or a lower code all count as up to date. With an
                // installed code of 3, only a published code of 4 or more opens the dialog.
                if (version != null && version.getVersionCode() > getVersionCode(activity)) {
                    showUpgradeDialog(activity, version);
                } else if (!silent) {
                    activity.showToast("已是最新版本");
                }
            }
        });
    }

    private void showUpgradeDialog(BaseActivity activity, AppVersion version) {
        // The version name and the release notes are joined on two lines as the dialog's message.
        new UpgradeDialog(activity, "发现新版本 " + version.getVersionName() + "\n" + version.getContent(), (dialog, confirm) -> {
            if (confirm) {
                // The dialog is dismissed only on confirm; declining leaves its closing to the
                // dialog itself.
                dialog.dismiss();
                download(activity, version.getUrl());
            }
        }).setPositiveButton("立即更新").setNegativeButton("以后再说").show();
    }

    private void download(BaseActivity activity, String url) {
        UpgradeLoadingDialog loadingDialog = new UpgradeLoadingDialog(activity);
        loadingDialog.show();
        // Always the same temp file name, so each download targets the same path.
        File apk = new File(FileManager.get().getTemp("upgrade.apk"));
        // Reading NoHttp's argument order, this turns off range resume and replaces any old file
        // at that path, so an earlier partial file is not reused.
        DownloadRequest request = new DownloadRequest(url, RequestMethod.GET, apk.getParent(), apk.getName(), false, true);
        // The request's what value is 0; the listener ignores it because only one download runs
        // per call.
        NoHttp.newDownloadQueue().add(0, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                loadingDialog.dismiss();
                activity.showToast("下载失败");
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // progress is already a percentage, so the maximum is fixed at 100.
                loadingDialog.updateProgress(100, progress);
            }

            @Override
            public void onFinish(int what, String filePath) {
                loadingDialog.dismiss();
                // The file passed to install is the one chosen above, not the filePath the library
                // reports.
                install(activity, apk);
            }

            @Override
            public void onCancel(int what) {
                loadingDialog.dismiss();
            }
        });
    }

    private void install(BaseActivity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        // The APK MIME type makes the system route the intent to its package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    private static int getVersionCode(BaseActivity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With an unknown installed code of 0, any published version above 0 is offered.
            return 0;
        }
    }
}
