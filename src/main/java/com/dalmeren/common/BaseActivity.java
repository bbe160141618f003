/*
 * Base activity that screens extend. onCreate keeps a self reference, can make the status bar
 * translucent, and registers with the default EventBus only when the subclass has an @Subscribe
 * method; onDestroy unregisters it. setContentView runs the initViews hook right after inflation.
 * One LoadingDialog is created lazily and reused by every show call. checkUserVip runs the login
 * check before the membership check. checkNeedPermission stores one pending callback, which
 * onRequestPermissionsResult takes and uses once.
 */
package com.dalmeren.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalmeren.component.LoadingDialog;
import com.dalmeren.component.TitleBuilder;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：标题栏、进度框、提示、权限申请、登录与会员检查
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code that links onRequestPermissionsResult back to checkNeedPermission; results with
     * any other code are passed over.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x3f1;

    /**
     * Set to this in onCreate, so it is null before onCreate runs.
     */
    protected BaseActivity activity;

    /**
     * Title bar from the latest setTitleBar call of either overload; null until one is called.
     */
    protected TitleBuilder titleBuilder;

    /**
     * Created by the first showProgressDialog call and kept after that, so later calls reuse the
     * same dialog.
     */
    private LoadingDialog progressDialog;

    /**
     * Callback of the permission request in flight; it is cleared before it is called, so one
     * result reaches it at most once.
     */
    private PermissionUtil.PermissionCallBack permissionCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (showInStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 有@Subscribe方法的页面接收EventBus事件
        if (hasSubscriberMethod()) {
            // EventBus throws when registering an object that has no @Subscribe method, which is
            // why hasSubscriberMethod is checked first.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only pages that registered in onCreate are unregistered here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean hasSubscriberMethod() {
        // getMethods returns public methods, inherited ones included, so a subscriber declared in
        // a superclass counts; a non-public @Subscribe method is not found.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 布局设置后初始化视图
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initViews runs synchronously after inflation, so findViewById works inside it; the View
        // overloads of setContentView are not overridden and don't call it.
        initViews();
    }

    protected void initViews() {
    }

    /**
     * 返回true时内容延伸到状态栏下
     */
    protected boolean showInStatusBar() {
        return false;
    }

    /**
     * 首页返回true：从首页打开的编辑页不关闭首页
     */
    public boolean isMianActivity() {
        return false;
    }

    public TitleBuilder setTitleBar(String title, boolean showBack) {
        // Each call builds a new TitleBuilder and replaces titleBuilder.
        titleBuilder = new TitleBuilder(this).setTitle(title, showBack);
        return titleBuilder;
    }

    public TitleBuilder setTitleBar(String title, View.OnClickListener backListener) {
        // Unlike the boolean overload, this sets the back icon with the caller's click listener
        // and an empty text.
        titleBuilder = new TitleBuilder(this).setTitle(title).setLeftImage(R.drawable.nav_back_ico_nor, "", backListener);
        return titleBuilder;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 统计功能使用事件
     */
    public void sendUmengEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public void showProgressDialog() {
        showProgressDialog(true, "");
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(cancelable, "");
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(true, msg);
    }

    /**
     * 进度框已显示时只更新文字
     */
    public void showProgressDialog(boolean cancelable, String msg) {
        // Nothing is shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // The message passed to the constructor is replaced by setMessage just below;
            // cancelable and message are applied again on every call.
            progressDialog = new LoadingDialog(this, msg);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void sendEvent(int code) {
        // Posted on the default bus, so it reaches every registered MessageEvent subscriber,
        // including BaseActivity subclasses registered in onCreate.
        EventBus.getDefault().post(new MessageEvent(code));
    }

    /**
     * 未登录时发起登录并返回false
     */
    public boolean checkUserLogin() {
        // Any non-null stored user info counts as logged in; no token or expiry check is made
        // here.
        if (LocalData.get().getUserInfo() != null) {
            return true;
        }
        DalmerenUI.sendLogin();
        return false;
    }

    /**
     * 会员状态为NORMAL才算会员，否则去付款页面
     */
    public boolean checkUserVip() {
        // When the user is not logged in, checkUserLogin has already started login, so no pay
        // event is sent.
        if (!checkUserLogin()) {
            return false;
        }
        if (isUserVip()) {
            return true;
        }
        // Logged in but not a member: NEED_PAY goes out to whichever subscriber handles payment.
        sendEvent(MessageEvent.NEED_PAY);
        return false;
    }

    /**
     * 已登录且会员状态为NORMAL；不发起登录或付款
     */
    public boolean isUserVip() {
        return LocalData.get().isVip();
    }

    /**
     * 缺少的权限才申请，都已授予时直接回调onSuccess
     */
    public void checkNeedPermission(PermissionUtil.PermissionCallBack callBack, String... permissions) {
        // Collects the permissions not yet granted; for example, with CAMERA and RECORD_AUDIO
        // asked and CAMERA granted, only RECORD_AUDIO is requested.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When every permission is already granted, or none were passed, onSuccess runs
            // synchronously and no system dialog appears.
            callBack.onSuccess();
            return;
        }
        // A second call before the first result arrives replaces the pending callback, so the
        // first one is never called.
        permissionCallBack = callBack;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or results with no pending callback, are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallBack == null) {
            return;
        }
        PermissionUtil.PermissionCallBack callBack = permissionCallBack;
        // Cleared before calling out, so a callback that starts a new request can store its own
        // callback.
        permissionCallBack = null;
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // failure.
        if (grantResults.length == 0) {
            callBack.onFailed();
            return;
        }
        // Reports only on the first denied permission: onShouldShow when the system would still
        // show a rationale, otherwise onFailed; onSuccess runs only when every entry is granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    callBack.onShouldShow();
                } else {
                    callBack.onFailed();
                }
                return;
            }
        }
        callBack.onSuccess();
    }
}
