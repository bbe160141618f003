/*
 * Starts the app's libraries and services once, when the object is constructed. It first sets up
 * the utility, HTTP and file-manager libraries. It then picks the analytics channel and app key
 * from the package name and configures Umeng analytics with them. Next it sets up the LanSong
 * video editor to use only software decoding and a temp folder under FileManager's temp root.
 * Last, it starts loading editor data. The order matters: setupChannel must fill channel and
 * appKey before UMConfigure.init reads them, and FileManager must be initialized before its temp
 * root is read.
 */
package com.dalmeren.common;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import com.dalmeren.util.NetUtils;
import com.dalmeren.util.ResUtils;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.nohttp.NoHttp;

import iknow.android.utils.BaseUtils;

public class AppInitializer {

    /**
     * Kept only so initSdks and setupChannel can reach it after the constructor returns.
     */
    private Context context;

    /**
     * Both fields are filled by setupChannel. They stay null when the package name matches none of
     * its branches.
     */
    private String channel;
    private String appKey;

    public AppInitializer(Context context) {
        this.context = context;
        // Every SDK is set up inside the constructor, so each new instance runs the whole sequence
        // again.
        initSdks();
    }

    private void initSdks() {
        BaseUtils.init(context);
        NoHttp.initialize(context);
        // Utils.init takes an Application, so the application context is cast rather than the
        // given context, which may be an Activity.
        Utils.init((Application) context.getApplicationContext());
        // Must come before the temp-directory calls below, which read FileManager's temp root.
        FileManager.get().init();
        LocalFileManager.init(context);

        // Must run before UMConfigure.init, which reads the appKey and channel fields this call
        // sets.
        setupChannel(context);

        //打开友盟日志
        UMConfigure.setLogEnabled(true);
        //按包名对应的appkey和渠道号初始化友盟
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        //日志加密设置
        UMConfigure.setEncryptEnabled(true);
        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //初始化视频编辑SDK
        LanSoEditor.initSDK(context, "jf_LanSongSDK_android.key");

        //只用软解码
        LanSoEditor.setOnlySoftWareDecoder(true);
        // Turns on debug log output from the video SDK.
        LanSoEditor.setSDKLogOutDebugInfo(true);

        // The file utility and the editor both point at the same temp root, so the editor's
        // intermediate files end up in one folder.
        LanSongFileUtil.setTempDIR(FileManager.get().getTempRoot());
        LanSoEditor.setTempFileDir(FileManager.get().getTempRoot());

        EditorDataLoader loader = new EditorDataLoader();
        // loadAllIfNeeded runs whatever the network state; loadAll below runs only when a network
        // is available.
        loader.loadAllIfNeeded();
        if(NetUtils.isNetworkAvailable(context))
            loader.loadAll();
        else
            Toast.makeText(context, "网络不可用，请检查网络！", Toast.LENGTH_LONG).show();

    }

    public void clearCache() {
        // Delegates to FileManager; nothing in this class is reset.
        FileManager.get().cleanCache();
    }

    /**
     * Maps each known package name to its pair of channel and app-key string resources. The first
     * equal match wins; an unknown package leaves both fields unchanged.
     */
    private void setupChannel(Context context) {
        String name = context.getPackageName();
        if("com.dalmeren.subtitle".equals(name)) {
            channel = ResUtils.getString(R.string.channel_funshow);
            appKey = ResUtils.getString(R.string.appkey_funshow);
        }else if("com.wonderful.editor".equals(name)) {
            channel = ResUtils.getString(R.string.channel_aisubtile);
            appKey = ResUtils.getString(R.string.appkey_aisubtile);
        }else if("com.dalmeren.kadian".equals(name)) {
            channel = ResUtils.getString(R.string.channel_kadian);
            appKey = ResUtils.getString(R.string.appkey_kadian);
        }else if("com.dalmeren.app".equals(name)) {
            channel = ResUtils.getString(R.string.channel_dalmeren);
            appKey = ResUtils.getString(R.string.appkey_dalmeren);
        }else if("com.aipike.magichar".equals(name)) {
            channel = ResUtils.getString(R.string.channel_aipike);
            appKey = ResUtils.getString(R.string.appkey_aipike);
        }else if("com.funshow.anime".equals(name)) {
            channel = ResUtils.getString(R.string.channel_subtitlesaying);
            appKey = ResUtils.getString(R.string.appkey_subtitlesaying);
        }else if("com.smallyin.wordsaying".equals(name)) {
            channel = ResUtils.getString(R.string.channel_wordsaying);
            appKey = ResUtils.getString(R.string.appkey_wordsaying);
        }else if("com.wonderful.master".equals(name)) {
            channel = ResUtils.getString(R.string.channel_fasteditor);
            appKey = ResUtils.getString(R.string.appkey_fasteditor);
        }else if("com.wonderful.anime".equals(name)) {
            channel = ResUtils.getString(R.string.channel_flashword);
            appKey = ResUtils.getString(R.string.appkey_flashword);
        }else if("com.dalmeren.editor".equals(name)) {
            channel = ResUtils.getString(R.string.channel_preditor);
            appKey = ResUtils.getString(R.string.appkey_preditor);
        }else if("com.bestmay.damnu".equals(name)) {
            channel = ResUtils.getString(R.string.channel_zipai);
            appKey = ResUtils.getString(R.string.appkey_zipai);
        }else if("com.dorteto.shouhui".equals(name)) {
            channel = ResUtils.getString(R.string.channel_shouhui);
            appKey = ResUtils.getString(R.string.appkey_shouhui);
        }

    }
}
