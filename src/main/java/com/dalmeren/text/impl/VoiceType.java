/*
 * Lists the dubbing voice presets, each with a display name, an icon resource, a file-name flag,
 * and the pitch, rate and tempo values that VoiceChangeTask passes to SoundTouch. Lookups and the
 * original-voice check go by typeFlag, not by name or ordinal.
 */
package com.dalmeren.text.impl;

import com.dalmeren.ui.R;

/**
 * 配音的音频类型
 */
public enum VoiceType {
    VT_NONE("原声", R.drawable.edit_voice_nor0,  "_origin_",1.0f, 1.0f ,0),
    VT_XIAOWANZI("可爱", R.drawable.edit_voice_nor1,  "_keai_", 7.0f ,0.0f ,0),
    VT_DASHU("浑厚", R.drawable.edit_voice_nor2,  "_hunhou_", -6.0f,-20.0f ,35),
    VT_TIANMEI("甜美", R.drawable.edit_voice_nor3,  "_tianmei_", 1.0f ,30.0f ,-20),
    ;
    public int res;
    public String name;

    public String typeFlag;

    public float pitchSemi = 1.0f; //音线变化
    public float tempoChange = 1.0f; //节奏变化
    public float rateChange = 0; //速度变化

    /**
     * Arguments come in the order pitch, rate, tempo, which differs from the field order; e.g.
     * VT_DASHU gets pitch -6, rate -20 and tempo 35.
     */
    VoiceType(String name, int res, String typeFlag, float pitchSemi, float rateChange, float tempoChange){
        this.name = name;
        this.typeFlag = typeFlag;
        this.res = res;
        this.pitchSemi = pitchSemi;
        this.tempoChange = tempoChange;
        this.rateChange = rateChange;
    }

    /**
     * Matches on typeFlag, e.g. "_keai_" gives VT_XIAOWANZI, and an unknown or null value falls
     * back to VT_NONE.
     */
    public static VoiceType getByTypeName(String name){
        for(VoiceType type: VoiceType.values()){
            if(type.typeFlag.equals(name)){
                return type;
            }
        }
        return VT_NONE;
    }

    public boolean isOrigin(){
        return "_origin_".equals(typeFlag);
    }
    /**
     * Wherever the enum is converted to text, it shows the display name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
