package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalmeren.data.UsageLimiter;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.entity.LyricLine;
import com.dalmeren.text.voice.SubtitleAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The speech to text job: a recording is sent to the API server, which hands back its timed lines,
 * and one free use of the feature is spent on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextJobTest extends JobTestBase {

    @Test
    public void aRecordingComesBackAsTimedLinesForOneFreeUse() throws Exception {
        // a wav file is turned into mp3 before the upload
        File recording = tone("recording.wav", 440, 5);
        Activity host = start(Activity.class, null);
        AudioConvertTextActivity.start(host, recording.getPath(), true);
        AudioConvertTextActivity convert = next(host, AudioConvertTextActivity.class);
        // The screen finishes itself once the lines are back.
        waitFor(convert::isFinishing, 500);

        assertEquals(Activity.RESULT_OK, shadowOf(convert).getResultCode());
        Intent result = shadowOf(convert).getResultIntent();
        List<LyricLine> lines = (List<LyricLine>) result.getSerializableExtra("words");
        // A 5 s recording in 2 s lines gives 0 to 2000, 2000 to 4000 and 4000 to about 5000.
        assertEquals("cut into a line each 2 s", 3, lines.size());
        assertEquals(2000, lines.get(1).getStartTime());
        assertEquals(4000, lines.get(1).getEndTime());
        assertEquals(5.0, lines.get(2).getEndTime() / 1000.0, 0.1);
        SubtitleAudio audio = (SubtitleAudio) result.getSerializableExtra("audio_words");
        // The path handed back is the wav that was picked, not the converted upload.
        assertEquals(recording.getPath(), audio.audioPath);
        assertEquals(lines.get(0).getWord(), audio.list.get(0).getWord());
        // Exactly one free use is spent, counted under the "textTranslate" key.
        assertEquals(UsageLimiter.FREE_COUNT - 1, UsageLimiter.getInstance().getRemaining("textTranslate"));
    }
}
