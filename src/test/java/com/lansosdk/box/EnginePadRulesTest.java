package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the engine's other pads and caches (DrawPadPixelRunnable's MV layer, the preview frame cache). The engine's
 * native GL calls are no-ops here (instrumentedPackages); media is decoded by ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.lansosdk.box"})
public class EnginePadRulesTest {

    private static File media;

    @BeforeClass
    public static void makeMedia() {
        media = new File(System.getProperty("java.io.tmpdir"), "box-pads-" + System.nanoTime());
        media.mkdirs();
    }

    @Before
    public void freshTempDir() {
        LanSoEditorBox.setTempFileDir(new File(media, "tmp-" + System.nanoTime()).getPath());
    }

    @Test
    public void anMVAssetLayerTakesItsAlphaFromTheMaskVideo() throws Exception {
        String red = ffmpeg("red.mp4", "-f", "lavfi", "-i", "color=c=red:size=320x240:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        String black = ffmpeg("black.mp4", "-f", "lavfi", "-i", "color=c=black:size=320x240:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        DrawPadPixelRunnable pad = new DrawPadPixelRunnable(RuntimeEnvironment.getApplication(), 480, 480, 1_000_000);
        MVCacheLayer layer = pad.addMVLayer(new LSOMVAsset(red, black), 0, 1_000_000, true);

        byte[] rgba = new byte[320 * 240 * 4];
        long t0 = System.currentTimeMillis();
        while (!(layer.asset.readFrameAt(200_000, rgba) && (rgba[0] & 0xff) > 200)
                && System.currentTimeMillis() - t0 < 20_000) {
            Thread.sleep(20);
        }
        assertTrue("red frame not decoded", (rgba[0] & 0xff) > 200);
        // a black mask makes the MV see-through
        assertTrue("alpha " + (rgba[3] & 0xff), (rgba[3] & 0xff) < 20);
    }

    @Test
    public void savingAFrameCacheClosesItsFile() throws Exception {
        TimedByteCache cache = new TimedByteCache(4, 4);
        cache.append(new byte[24], 0);
        String file = ((CacheEntry) cache.entries.get(0)).path;
        assertTrue(isOpen(file));
        cache.scheduleSave();
        long t0 = System.currentTimeMillis();
        while (isOpen(file) && System.currentTimeMillis() - t0 < 5_000) {
            Thread.sleep(20);
        }
        assertFalse(isOpen(file));
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(String path) throws Exception {
        File target = new File(path).getCanonicalFile();
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            try {
                if (target.toPath().equals(java.nio.file.Files.readSymbolicLink(fd.toPath()))) {
                    return true;
                }
            } catch (Exception ignored) {
                // the descriptor closed while listing
            }
        }
        return false;
    }

    private static String ffmpeg(String name, String... args) throws Exception {
        File out = new File(media, name);
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-v");
        cmd.add("error");
        cmd.add("-y");
        for (String a : args) {
            cmd.add(a);
        }
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return out.getPath();
    }
}
