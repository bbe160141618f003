/*
 * Holds the voice keys as static strings and two insertion-ordered maps, filled once when the
 * class loads. The maps link each key to a display description and to a drawable icon. Both are
 * filled in the same key order, so iterating either yields the standard male voice first and the
 * emotional female voice last.
 */
package com.dalmeren.text.voice;

import com.dalmeren.ui.R;

import java.util.LinkedHashMap;

public class VoiceConfig {
    public static String premiumFemaleVoice = "Xiaoyun";  //优质女声

    public static String intimateMaleVoice = "Sijia"; //亲和男声

    public static String standardMaleVoice = "Xiaogang"; //标准男声

    public static String emotionalMaleVoice = "Xiaowei"; //情感男声

    public static String premiumMaleVoice = "Sicheng";  //优质男声

    public static String warmFemaleVoice = "Ruoxi";  //温暖女声

    public static String intimateFemaleVoice = "Siqi";  //亲和女声

    public static String emotionalFemaleVoice = "Aiqi"; //情感女声

    /**
     * The maps capture the key values at class load; reassigning a key field later does not change
     * the maps' keys.
     */
    public static LinkedHashMap<String, String> voiceDescriptions = new LinkedHashMap<>();

    public static LinkedHashMap<String, Integer> voiceIcons = new LinkedHashMap<>();

    static {
        new LinkedHashMap<>();
        voiceDescriptions.put(standardMaleVoice, "标准男声");
        voiceDescriptions.put(warmFemaleVoice, "温暖女声");
        voiceDescriptions.put(premiumMaleVoice, "优质男声");
        voiceDescriptions.put(premiumFemaleVoice, "优质女声");
        voiceDescriptions.put(intimateMaleVoice, "亲和男声");
        voiceDescriptions.put(intimateFemaleVoice, "亲和女声");
        voiceDescriptions.put(emotionalMaleVoice, "情感男声");
        voiceDescriptions.put(emotionalFemaleVoice, "情感女声");
        // The icon map uses the same eight keys as the description map, so a key found in one is
        // found in the other.
        voiceIcons.put(standardMaleVoice, R.drawable.text_voice_putongnansheng);
        voiceIcons.put(warmFemaleVoice, R.drawable.text_voice_wennuannvsheng);
        voiceIcons.put(premiumMaleVoice, R.drawable.text_voice_youzhinansheng);
        voiceIcons.put(premiumFemaleVoice, R.drawable.text_voice_youzhinvsheng);
        voiceIcons.put(intimateMaleVoice, R.drawable.text_voice_qinhenansheng);
        voiceIcons.put(intimateFemaleVoice, R.drawable.text_voice_qinhenvsheng);
        voiceIcons.put(emotionalMaleVoice, R.drawable.text_voice_qinggannansheng);
        voiceIcons.put(emotionalFemaleVoice, R.drawable.text_voice_qinggannvsheng);
    }
}
