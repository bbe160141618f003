/*
 * Holds five voice identifier strings and two maps keyed by them, one giving display labels and
 * one giving drawable icon ids, both filled in a static block when the class loads.
 */
package com.dalmeren.subtitles.callback;

import com.dalmeren.ui.R;

import java.util.LinkedHashMap;

public class VoiceConfig {
    /**
     * These fields are static and not final, so reassigning one after class load leaves the maps
     * keyed by the old value.
     */
    public static String normalFemaleVoice = "xiaoyan";
    public static String magneticMaleVoice = "aisjiuxu";
    public static String attractiveFemaleVoice = "aisxping";
    public static String cuteFemaleVoice = "aisjinger";
    public static String warmFemaleVoice = "aisbabyxu";

    /**
     * LinkedHashMap keeps insertion order, so iterating either map lists the voices in the order
     * they are put below.
     */
    public static LinkedHashMap<String, String> voiceLabels = new LinkedHashMap<>();
    public static LinkedHashMap<String, Integer> voiceIcons = new LinkedHashMap<>();

    static {
        voiceLabels.put(normalFemaleVoice, "小燕");
        voiceLabels.put(magneticMaleVoice, "许久");
        voiceLabels.put(attractiveFemaleVoice, "小萍");
        voiceLabels.put(cuteFemaleVoice, "小靖");
        voiceLabels.put(warmFemaleVoice, "徐小宝");

        voiceIcons.put(normalFemaleVoice, R.drawable.text_voice_putongnvsheng);
        voiceIcons.put(magneticMaleVoice, R.drawable.text_voice_youzhinansheng);
        voiceIcons.put(attractiveFemaleVoice, R.drawable.text_voice_youzhinvsheng);
        voiceIcons.put(cuteFemaleVoice, R.drawable.text_voice_qinhenvsheng);
        voiceIcons.put(warmFemaleVoice, R.drawable.text_voice_wennuannvsheng);
    }
}
