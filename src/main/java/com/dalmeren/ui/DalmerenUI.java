/*
 * Static entry point that holds the application Context, an AppInitializer, a default logo
 * resource id and the output path setting. init must run before getContext, sendLogin or
 * cleanCache, because each of them reaches the stored Context through getContext, which throws
 * until init has set it. cleanCache builds the initializer on demand if init has not yet created
 * it.
 */
package com.dalmeren.ui;

import android.content.Context;
import android.support.annotation.Keep;

import com.dalmeren.common.AppInitializer;
import com.dalmeren.common.FileManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 用户组件接入层代理类
 */
@Keep
public class DalmerenUI {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private DalmerenUI() {

    }

    public final static int VIDEO_TYPE_TEXT = 0;  //视频添加文字

    public final static int VIDEO_TYPE_SUBTITLE = 1; //自动配字幕

    public final static int VIDEO_TYPE_LRC = 2;//添加歌词

    public final static int VIDEO_TYPE_STORY = 3;//添加故事

    public final static int VIDEO_TYPE_DUB = 4;//添加旁白配音

    public final static int VIDEO_TYPE_AE = 5;

    public final static int VIDEO_TYPE_RONGTU = 6;//融图

    public final static int AUDIO_TYPE_EXTRACT = 21;//音频

    public final static int PICTURE_TYPE_GIF = 11;

    public final static int PICTURE_TYPE_EDIT = 12;

    public final static int PICTURE_TYPE_STITCH = 13;

    private static AppInitializer initialImpl;

    /**
     * A value of -1 means no logo has been set, and getDefaultLogoResId then falls back to the
     * placeholder drawable.
     */
    private static int defaultLogoResId = - 1;

    private static Context mContext;

    /**
     * 初始化EasyfunUI
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        DalmerenUI.mContext = context;
        // Calling init again replaces both the stored Context and the initializer.
        initialImpl = new AppInitializer(context);
    }

    /**
     * 发起微信授权登录，授权结果由WXEntryActivity收到后发出
     */
    public static void sendLogin() {
        // getContext throws IllegalArgumentException here if init has not run. The snsapi_userinfo
        // scope asks WeChat to authorize access to the user's profile.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * 清除缓存
     */
    public static void cleanCache() {
        // Creates the initializer on demand, but this still needs init to have stored a Context,
        // or getContext throws.
        if (initialImpl == null) {
            initialImpl = new AppInitializer(getContext());
        }
        initialImpl.clearCache();
    }

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    public static Context getContext() {
        if (mContext != null) {
            return mContext;
        } else {
            throw new IllegalArgumentException("【简风】组件初始化异常，请在应用启动时初始化简风SDK");
        }
    }

    /**
     * 设置默认logo ResId
     */
    public static void setDefaultLogoResId(int LogoResId){
        defaultLogoResId = LogoResId;
    }

    /**
     * 获取默认logo ResId
     */
    public static int getDefaultLogoResId(){
        // Any negative id, including the -1 default, returns the placeholder, so passing a
        // negative value to the setter restores the default.
        if(defaultLogoResId < 0 ){
            return R.drawable.placeholder_default;
        }
        return defaultLogoResId;
    }

    /**设置外部路径**/
    public static void setOutPath(String outpath){
        FileManager.get().setOutMainPath(outpath);
    }
}
