/*
 * Plain data holder for one voice option. The adapter reads its description, icon, VIP flag and
 * chosen flag on bind, so a change made with setChosen shows only after the row is rebound.
 */
package com.dalmeren.text.voice;

public class VoiceType {

    //语音类型
    private String voiceKey;

    //是否是VIP专属
    private boolean vip;

    //是否被选中
    private boolean chosen;

    //音色描述
    private String description;

    //音色图标
    private int iconRes;

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getVoiceKey() {
        return voiceKey;
    }

    public boolean isChosen() {
        return chosen;
    }

    public boolean isVip() {
        return vip;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setVoiceKey(String voiceKey) {
        this.voiceKey = voiceKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
