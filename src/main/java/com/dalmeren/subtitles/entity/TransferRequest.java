/*
 * Parameter body for a request carrying a sentence along with a voice type, output format, pitch
 * rate, speech rate, volume and sample rate. toString produces its JSON form through GsonUtils.
 * voiceType and format stay null until set, while the numeric settings and sampleRate come with
 * starting values.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.request.ReqParamBody;
import com.dalmeren.util.GsonUtils;

public class TransferRequest implements ReqParamBody {
    private String sentence;
    private String voiceType;
    private String format;
    /**
     * Pitch rate, speech rate and volume each start at 50.
     */
    private int pitchRate = 50;
    private int speechRate = 50;
    private int volume = 50;
    /**
     * Held as a String, so a Gson-based toJson writes it as the quoted text "16000" rather than as
     * a number.
     */
    private String sampleRate = "16000";

    public String getFormat() {
        return format;
    }

    public int getPitchRate() {
        return pitchRate;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public String getSentence() {
        return sentence;
    }

    public int getSpeechRate() {
        return speechRate;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public int getVolume() {
        return volume;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPitchRate(int pitchRate) {
        this.pitchRate = pitchRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
