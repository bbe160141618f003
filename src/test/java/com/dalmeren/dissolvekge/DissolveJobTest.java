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
 * The dissolve job: two videos picked from the launcher go through the trim screen untouched, are
 * laid out one above the other in the editor and exported playing at the same time.
 */
@RunWith(RobolectricTestRunner.class)
public class DissolveJobTest extends JobTestBase {

    @Test
    public void twoVideosAreExportedOneAboveTheOther() throws Exception {
        File red = video("red.mp4", "red", 2, 440);
        File blue = video("blue.mp4", "blue", 1, 0);

        tapEntry("溶图视频");
        pick(main, red, blue);
        DissolveActivity trim = next(main, DissolveActivity.class);
        trim.findViewById(R.id.rightText).performClick();
        DissolveEditActivity2 editor = next(trim, DissolveEditActivity2.class);

        editor.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(editor);
        assertArrayEquals(new int[]{720, 1280}, size(output));
        assertEquals("as long as the longer video", 2.0, duration(output), 0.2);
        int[] top = pixel(output, 0.5, 360, 320);
        int[] bottom = pixel(output, 0.5, 360, 960);
        assertTrue("the first video fills the top", top[0] > 200 && top[2] < 60);
        assertTrue("the second video fills the bottom", bottom[2] > 200 && bottom[0] < 60);
    }
}
