/*
 * Carries one of the integer codes below and an optional Bundle of arguments. The code has no
 * setter, so it stays fixed after construction, while the data can be replaced later.
 */
package com.dalmeren.data;

import android.os.Bundle;

/**
 * EventBus消息：code区分事件，data携带参数
 */
public class MessageEvent {

    /**
     * Codes are grouped by tens: account and payment from 1 to 5, saving at 10 and 11, editor
     * selections from 20 to 22, and music from 30 to 38. Receivers compare these exact values.
     */
    public static final int LOGIN = 1;              //登录成功
    public static final int PAY_SUCCESS = 2;        //支付成功
    public static final int NEED_PAY = 3;           //去付款页面
    public static final int EXIT_APP = 4;           //退出登录
    public static final int REFRESH_USER_INFO = 5;  //刷新用户信息

    public static final int SAVE_SUCCESS = 10;      //作品保存成功
    public static final int SAVE_CANCEL = 11;       //取消保存

    public static final int SELECT_LRC = 20;        //选择歌词
    public static final int TEXT_ANIM_STYLE = 21;   //文字动画样式
    public static final int ELEMENT_SELECTED = 22;  //手绘素材已选

    /**
     * The music codes come in select and cut pairs, one pair for each of online, local and search.
     */
    public static final int MUSIC_DOWNLOAD = 30;
    public static final int MUSIC_DOWNLOAD_PROGRESS = 31;
    public static final int MUSIC_DOWNLOAD_FAILED = 32;
    public static final int MUSIC_ONLINE_SELECTED = 33;
    public static final int MUSIC_ONLINE_CUT = 34;
    public static final int MUSIC_LOCAL_SELECTED = 35;
    public static final int MUSIC_LOCAL_CUT = 36;
    public static final int MUSIC_SEARCH_SELECTED = 37;
    public static final int MUSIC_SEARCH_CUT = 38;

    private int code;

    private Bundle data;

    /**
     * data stays null with this constructor, so receivers must null-check getData().
     */
    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, Bundle data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }
}
