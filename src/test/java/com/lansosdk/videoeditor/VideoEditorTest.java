package com.lansosdk.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * VideoEditor runs its commands through ffmpeg on a video that the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEditorTest {

    private static File video;

    @BeforeClass
    public static void makeVideo() throws Exception {
        File dir = Files.createTempDirectory("videoeditor").toFile();
        LanSongFileUtil.setTempDIR(dir.getPath());
        video = new File(dir, "logo.mp4");
        MediaInfoTest.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());
    }

    @Test
    public void deleteLogoWritesVideoAndReportsProgress() {
        VideoEditor editor = new VideoEditor();
        final List<Integer> percents = new ArrayList<Integer>();
        editor.setOnProgressListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                percents.add(percent);
            }
        });
        // The second area runs past the right and bottom edges and is cut to the frame.
        String out = editor.executeDeleteLogo(video.getPath(),
                10, 10, 100, 50,
                250, 200, 200, 100,
                0, 0, 0, 0,
                0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(out);
        MediaInfo info = new MediaInfo(out);
        assertTrue(info.prepare());
        assertEquals(320, info.getWidth());
        assertEquals(240, info.getHeight());
        assertEquals(2.0f, info.vDuration, 0.1f);
        assertTrue(info.isHaveAudio());
        assertFalse(percents.isEmpty());
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void deleteLogoWithoutAreaFails() {
        assertNull(new VideoEditor().executeDeleteLogo(video.getPath(),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
    }

    @Test
    public void videoTrackHasNoAudio() {
        String out = new VideoEditor().executeGetVideoTrack(video.getPath());
        assertNotNull(out);
        MediaInfo info = new MediaInfo(out);
        assertTrue(info.prepare());
        assertTrue(info.isHaveVideo());
        assertFalse(info.isHaveAudio());
    }

    @Test
    public void cancelledEditorRunsNothing() {
        VideoEditor editor = new VideoEditor();
        editor.cancel();
        assertNull(editor.executeGetVideoTrack(video.getPath()));
    }
}
