package com.lansosdk.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * MediaInfo reads the streams of files that the test makes with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaInfoTest {

    private static File dir;

    @BeforeClass
    public static void makeMedia() throws Exception {
        dir = Files.createTempDirectory("mediainfo").toFile();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", new File(dir, "av.mp4").getPath());
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", new File(dir, "silent.mp4").getPath());
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac", new File(dir, "voice.m4a").getPath());
    }

    static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void videoWithAudio() {
        MediaInfo info = new MediaInfo(new File(dir, "av.mp4").getPath());
        assertTrue(info.prepare());
        assertEquals(320, info.getWidth());
        assertEquals(240, info.getHeight());
        assertEquals(2.0f, info.vDuration, 0.1f);
        assertEquals(2.0f, info.aDuration, 0.1f);
        assertEquals(2000000L, info.getDurationUs(), 100000L);
        assertTrue(info.isHaveVideo());
        assertTrue(info.isHaveAudio());
    }

    @Test
    public void videoWithoutAudio() {
        MediaInfo info = new MediaInfo(new File(dir, "silent.mp4").getPath());
        assertTrue(info.prepare());
        assertEquals(160, info.getWidth());
        assertEquals(120, info.getHeight());
        assertTrue(info.isHaveVideo());
        assertFalse(info.isHaveAudio());
    }

    @Test
    public void audioOnly() {
        MediaInfo info = new MediaInfo(new File(dir, "voice.m4a").getPath());
        assertTrue(info.prepare());
        assertFalse(info.isHaveVideo());
        assertTrue(info.isHaveAudio());
        assertEquals(3.0f, info.aDuration, 0.1f);
        assertEquals(3000000L, info.getDurationUs(), 100000L);
    }

    @Test
    public void missingFile() {
        MediaInfo info = new MediaInfo(new File(dir, "none.mp4").getPath());
        assertFalse(info.prepare());
        assertFalse(info.isHaveVideo());
        assertFalse(info.isHaveAudio());
    }
}
