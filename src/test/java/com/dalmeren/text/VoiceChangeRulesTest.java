package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmeren.prev.JobTestBase;
import com.dalmeren.text.impl.VoiceChangeTask;
import com.dalmeren.text.impl.VoiceType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice change after recording: the converted file, the plain voice, and reuse of an earlier result.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangeRulesTest extends JobTestBase {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Each listener call is recorded, so the tests can tell "not yet" from "never".
     */
    private final List<String> finished = new ArrayList<>();
    private int failed;

    private final VoiceChangeTask.VoiceChangeListener listener = new VoiceChangeTask.VoiceChangeListener() {
        @Override
        public void onVoiceChangeFinished(String path) {
            finished.add(path);
        }

        @Override
        public void onVoiceChangeFailed() {
            failed++;
        }
    };

    @Test
    public void changedVoiceIsWrittenBesideTheRecording() throws Exception {
        File input = makeTone("rec.wav", 2);
        // The output goes beside the input, named by the flag and then the input's name:
        // "_hunhou_" + "rec.wav".
        new VoiceChangeTask(input.getPath(), listener).process(VoiceType.getByTypeName("_hunhou_"));

        // The test waits for either outcome, so a failure shows at once instead of at the timeout.
        waitFor(() -> !finished.isEmpty() || failed != 0);
        File output = new File(dir.getRoot(), "_hunhou_rec.wav");
        assertEquals(0, failed);
        assertEquals(output.getPath(), finished.get(0));
        // 浑厚: tempo +35 % at rate -20 % plays 1.08 times as fast
        assertEquals(2 / 1.08, duration(output), 0.1);
    }

    @Test
    public void plainVoiceAndEarlierResults() throws Exception {
        File input = makeTone("rec.wav", 1);
        // unknown flags fall back to the plain voice, which converts nothing and reports nothing
        new VoiceChangeTask(input.getPath(), listener).process(VoiceType.getByTypeName("_robot_"));
        // Idling runs anything already posted, so a late callback would show here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.isEmpty());
        // Only the input is in the folder, so nothing was written.
        assertEquals(1, dir.getRoot().list().length);

        // a non-empty earlier result is handed over at once, as it is
        File earlier = new File(dir.getRoot(), "_keai_rec.wav");
        try (FileOutputStream out = new FileOutputStream(earlier)) {
            out.write(1);
        }
        // The earlier file is reported synchronously, and it is left at its one byte.
        new VoiceChangeTask(input.getPath(), listener).process(VoiceType.VT_XIAOWANZI);
        assertEquals(earlier.getPath(), finished.get(0));
        assertEquals(1, earlier.length());

        // a missing input can't be opened: nobody hears of it
        finished.clear();
        new VoiceChangeTask(new File(dir.getRoot(), "none.wav").getPath(), listener).process(VoiceType.VT_TIANMEI);
        // The sleep gives the background work time to fail before the looper is idled. Neither
        // callback fires and no output file is made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.isEmpty());
        assertEquals(0, failed);
        assertFalse(new File(dir.getRoot(), "_tianmei_none.wav").exists());
    }

    /** A tone in the test's own folder, where the changed voices are written beside it. */
    private File makeTone(String name, int seconds) throws Exception {
        // The input sits in the test folder, so the outputs are written there too.
        File file = new File(dir.getRoot(), name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, file.getPath());
        return file;
    }
}
