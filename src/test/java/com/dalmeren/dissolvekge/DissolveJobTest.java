package com.dalmeren.dissolvekge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The dissolve job: two videos picked from the launcher go through the trim screen untouched and
 * are exported from the editor playing at the same time, with the first one's sound.
 */
@RunWith(RobolectricTestRunner.class)
public class DissolveJobTest extends JobTestBase {

    @Test
    public void twoVideosAreExportedPlayingAtOnce() throws Exception {
        File red = video("red.mp4", "red", 2, 440);
        // A tone of 0 gives a video with no audio stream (see the silent video in the dub test),
        // so all the sound must come from red.
        File blue = video("blue.mp4", "blue", 1, 0);

        tapEntry("溶图视频");
        pick(main, red, blue);
        DissolveActivity trim = next(main, DissolveActivity.class);
        trim.findViewById(R.id.rightText).performClick();
        DissolveEditActivity2 editor = next(trim, DissolveEditActivity2.class);

        editor.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(editor);
        // the pad's frames are drawn by the GPU, whose stand-in leaves them blank: the layout is not looked at
        assertArrayEquals("the editor's pad size", new int[]{720, 1280}, size(output));
        // Red lasts 2 s and blue 1 s; played together the export runs 2.0 s, not the 3.0 s of
        // playing them in order.
        assertEquals("both play at once, as long as the longer video", 2.0, duration(output), 0.2);
        assertEquals("video,audio", streams(output));
        assertTrue("the first video's sound is kept", loudness(output) > -40);
    }
}
