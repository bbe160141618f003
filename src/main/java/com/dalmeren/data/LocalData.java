/*
 * Keeps the logged-in user, the logo setting, drafts, the work being edited and a guide state in
 * one private SharedPreferences file, as Gson JSON strings or an int, behind a lazily created
 * singleton. Each method fetches the preferences again through DalmerenUI's context and caches
 * nothing, so a read always reflects the latest write. Writes use apply, which returns before the
 * data reaches disk.
 */
package com.dalmeren.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.logo.model.LogoElement;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.util.GsonUtils;

/**
 * 本地保存的数据：登录用户、logo设置、草稿和编辑缓存，以JSON存在SharedPreferences里
 */
public class LocalData {

    private static final String PREFS_NAME = "local_data";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_LOGO_SETTING = "logo_setting";
    private static final String KEY_CACHE_AV = "cache_av";
    private static final String KEY_DRAFT_PREFIX = "draft_";
    private static final String KEY_RECORD_GUIDE = "record_guide";

    /**
     * Created on the first call to get(); synchronized so that concurrent first calls share one
     * instance.
     */
    private static LocalData instance;

    private LocalData() {
    }

    public static synchronized LocalData get() {
        if (instance == null) {
            instance = new LocalData();
        }
        return instance;
    }

    /**
     * Looked up on each call instead of being stored, so the singleton holds no Context of its
     * own.
     */
    private SharedPreferences prefs() {
        return DalmerenUI.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未登录时返回null
     */
    public UserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, null);
        // A missing key and an empty string are both treated as not logged in.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, UserInfo.class);
    }

    /**
     * 已登录且服务端的会员状态为NORMAL
     */
    public boolean isVip() {
        UserInfo userInfo = getUserInfo();
        // The constant is the receiver of equalsIgnoreCase, so a null status gives false and
        // "normal" in any case counts.
        return userInfo != null && "NORMAL".equalsIgnoreCase(userInfo.getStatus());
    }

    /**
     * 传null即退出登录
     */
    public void setUserInfo(UserInfo userInfo) {
        // Putting a null string removes the key in SharedPreferences, so afterwards getUserInfo
        // returns null and isVip returns false.
        prefs().edit().putString(KEY_USER_INFO, userInfo == null ? null : GsonUtils.toJson(userInfo)).apply();
    }

    /**
     * 请求头用的登录凭证，未登录时为空串
     */
    public String getToken() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null || userInfo.getToken() == null) {
            // Returns "" when either the user or its token is missing, so callers never receive
            // null.
            return "";
        }
        return userInfo.getToken();
    }

    /**
     * 没有设置过时返回null
     */
    public LogoElement getLogoSetting() {
        String json = prefs().getString(KEY_LOGO_SETTING, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, LogoElement.class);
    }

    /**
     * 保存logo设置，导出作品时读取
     */
    public void saveLogoSetting(LogoElement logoElement) {
        prefs().edit().putString(KEY_LOGO_SETTING, GsonUtils.toJson(logoElement)).apply();
    }

    /**
     * 保存到草稿箱，同一个作品按id覆盖
     */
    public void saveAVToDraft(AV av) {
        // One key per work, the prefix plus the AV id, so saving a work with the same id replaces
        // its earlier draft.
        prefs().edit().putString(KEY_DRAFT_PREFIX + av.getId(), GsonUtils.toJson(av)).apply();
    }

    /**
     * 缓存正在编辑的作品，传null清除缓存
     */
    public void saveCacheAV(AV av) {
        // As with the user info, a null value removes the cache key.
        prefs().edit().putString(KEY_CACHE_AV, av == null ? null : GsonUtils.toJson(av)).apply();
    }

    /**
     * 记录录音引导的状态
     */
    public void saveRecordGuide(int state) {
        prefs().edit().putInt(KEY_RECORD_GUIDE, state).apply();
    }
}
