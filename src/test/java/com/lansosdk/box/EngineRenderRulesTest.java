package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the engine's off-screen renderers. The engine's native GL calls are no-ops here
 * (instrumentedPackages), so a rendered frame reads back as blank RGBA.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.lansosdk.box"})
public class EngineRenderRulesTest {

    private static File media;
    private static String video;

    @BeforeClass
    public static void makeMedia() throws Exception {
        media = new File(System.getProperty("java.io.tmpdir"), "engine-media-" + System.nanoTime());
        media.mkdirs();
        LanSoEditorBox.setTempFileDir(new File(media, "tmp").getPath());
        video = ffmpeg("v.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    @Test
    public void anAeRenderAskedForRgbaKeepsItsFramesAsRead() throws Exception {
        AECompositionRender render = new AECompositionRender();
        assertNotNull(render.addVideoLayer(video));
        assertTrue(render.prepareLayers());
        render.setRgbaOutput(true);
        render.start();
        byte[] frame = new byte[render.getWidth() * render.getHeight() * 4];
        Arrays.fill(frame, (byte) 0x55);
        long t0 = System.currentTimeMillis();
        while (!render.readFrame(frame, 0) && System.currentTimeMillis() - t0 < 30_000) {
            Thread.sleep(10);
        }
        render.release();
        // the blank RGBA frame fills the buffer; a frame turned into YUV would start with luma 16
        // and fill only 3/8 of it
        byte[] blank = new byte[frame.length];
        assertTrue(Arrays.equals(blank, frame));
    }

    private static String ffmpeg(String name, String... args) throws Exception {
        File out = new File(media, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return out.getPath();
    }
}
