/*
 * Static entry points that hand SDK setup to the box classes: log initialisation, the temporary
 * file directory and the debug log switch.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LanSoEditorBox;

import java.io.IOException;

/**
 * SDK的入口: 初始化, 临时目录, 解码方式和日志开关.
 */
public class LanSoEditor {

    /**
     * 初始化SDK的日志回调. keyName是assets里授权文件的名字; 这里不做授权, 文件不在时只记一条错误日志.
     */
    public static void initSDK(Context context, String keyName) {
        // Logging is initialised before the key check so that the missing-file error below can be
        // logged.
        LSOLog.init();
        try {
            // Opening and closing the asset only checks that it exists; any IOException, a missing
            // file included, is logged and the method returns normally.
            context.getAssets().open(keyName).close();
        } catch (IOException e) {
            LSOLog.e("LanSoEditor: key file not found in assets: " + keyName);
        }
    }

    /**
     * 设置box生成临时文件的目录.
     */
    public static void setTempFileDir(String dir) {
        LanSoEditorBox.setTempFileDir(dir);
    }

    /**
     * 只用软件解码. box不区分软硬解码, 这个设置不起作用.
     */
    public static void setOnlySoftWareDecoder(boolean only) {
    }

    /**
     * 打开或关闭SDK内部的调试日志.
     */
    public static void setSDKLogOutDebugInfo(boolean enable) {
        LSOLog.setSDKLogOutDebugEnable(enable);
    }
}
