/*
 * Declares only the callback interface that reports the three outcomes of a permission request.
 */
package com.dalmeren.util;

/**
 * 权限申请的回调，由BaseActivity.checkNeedPermission调用
 */
public class PermissionUtil {

    public interface PermissionCallBack {
        /** 全部授予 */
        void onSuccess();

        /** 被拒绝且不再询问 */
        void onFailed();

        /** 被拒绝，可再次说明后申请 */
        void onShouldShow();
    }
}
