package com.dalmeren.subtitles.entity;

import com.dalmeren.request.Result;

/**
 * Response wrapper whose data holds the state of a speech-to-text task.
 */
public class VoiceResult extends Result {
    /**
     * Carries VoiceConvertData next to the shared Result fields.
     */
    private VoiceConvertData data;

    public VoiceConvertData getData() {
        return data;
    }
}
