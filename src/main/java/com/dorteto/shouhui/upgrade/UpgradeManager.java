package com.dorteto.shouhui.upgrade;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Compares the latest published version with the installed one and, when it is newer, offers to
 * download the APK (with a progress dialog) and hands it to the system installer.
 */
public class UpgradeManager {

    private static final UpgradeManager instance = new UpgradeManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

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
                if (version != null && version.getVersionCode() > getVersionCode(activity)) {
                    showUpgradeDialog(activity, version);
                } else if (!silent) {
                    activity.showToast("已是最新版本");
                }
            }
        });
    }

    private void showUpgradeDialog(BaseActivity activity, AppVersion version) {
        new UpgradeDialog(activity, "发现新版本 " + version.getVersionName() + "\n" + version.getContent(), (dialog, confirm) -> {
            if (confirm) {
                dialog.dismiss();
                download(activity, version.getUrl());
            }
        }).setPositiveButton("立即更新").setNegativeButton("以后再说").show();
    }

    private void download(BaseActivity activity, String url) {
        UpgradeLoadingDialog loadingDialog = new UpgradeLoadingDialog(activity);
        loadingDialog.show();
        File apk = new File(FileManager.get().getTemp("upgrade.apk"));
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> {
                    loadingDialog.dismiss();
                    activity.showToast("下载失败");
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                long total = response.body().contentLength();
                long done = 0;
                int shown = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Only whole-percent steps reach the dialog
                        if (progress > shown) {
                            shown = progress;
                            handler.post(() -> loadingDialog.updateProgress(100, progress));
                        }
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.post(() -> {
                    loadingDialog.dismiss();
                    install(activity, apk);
                });
            }
        });
    }

    private void install(BaseActivity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    private static int getVersionCode(BaseActivity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
