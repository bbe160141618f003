package com.dalmeren.handdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalmeren.data.AppData;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;

import org.junit.Before;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the hand-draw tests add to the job tests' base: the element categories of the start-up load,
 * and a narration with its subtitles.
 */
abstract class HandDrawTestBase extends JobTestBase {

    @Before
    public void awaitElements() {
        // The start-up load fills the categories off the main thread, and the element screens need
        // them before they open.
        waitFor(() -> !AppData.handDrawData.isEmpty());
    }

    /** A 4 s narration with two sentences: 0-2 s and 2-4 s, as the speech-to-text step gives it. */
    protected AV narration() throws Exception {
        // A 4 s tone, matching the 4000 ms duration and the last subtitle's end.
        File audio = tone("narration.m4a", 440, 4);
        List<Subtitle> subtitles = new ArrayList<>();
        subtitles.add(subtitle("从前有座山", 0, 2000));
        subtitles.add(subtitle("山里有座庙", 2000, 4000));
        AV av = new AV();
        av.setType(AV.TYPE_HANDRAW);
        av.setDuration(4000);
        av.setAudioPath(audio.getPath());
        av.setSubtitles(subtitles);
        return av;
    }

    private static Subtitle subtitle(String text, long startMs, long endMs) {
        Subtitle subtitle = new Subtitle();
        subtitle.setText(text);
        subtitle.setStartTimeMs(startMs);
        subtitle.setEndTimeMs(endMs);
        return subtitle;
    }

    /** Opens the hand-draw screen the way LocalImportImpl and VideoTrimActivity do. */
    protected HandDrawActivity openHandDraw(AV av) {
        Activity host = start(Activity.class, null);
        // Going through the screen's own start puts the AV in the intent the way the app's callers
        // do.
        HandDrawActivity.start(host, av, false);
        HandDrawActivity hand = start(HandDrawActivity.class, shadowOf(host).getNextStartedActivity());
        // the preview starts once the board is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return hand;
    }
}
