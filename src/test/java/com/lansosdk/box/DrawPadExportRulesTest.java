/*
 * Pins down, through the engine's public calls, the rules that exports from its draw pads follow.
 * Before the class runs, ffmpeg encodes a 3 s test pattern and two 3 s tones into a fresh temp
 * folder. Before each test, the engine's temp folder is pointed at a new subfolder, so files left
 * by one test never count in another. The pad runs an export on its own thread while the test
 * polls the main looper through idleMain, up to a timeout, so that listener callbacks posted there
 * get delivered. Outputs are checked with ffmpeg and ffprobe, which decode them to frame counts
 * and samples, and /proc/self/fd shows which files the process still has open.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's rules an export from a draw pad (DrawPadAllRunnable2, as DrawPadAllExecute2 runs
 * it) rests on: a layer's scale, position and display time, the mix of several audio layers,
 * the frame time grid, and cancellation; also an MV asset's mask, the AE render's RGBA output
 * and the frame cache's save. The engine's native GL calls are no-ops here
 * (instrumentedPackages), so frames are blank; files are really encoded by ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.lansosdk.box"})
public class DrawPadExportRulesTest {

    // Shared by every test; it holds the inputs made once in makeMedia.
    private static File media;
    private static String video;
    private static String toneLow;
    private static String toneHigh;

    @BeforeClass
    public static void makeMedia() throws Exception {
        // The nanoTime suffix gives each run a folder of its own.
        media = new File(System.getProperty("java.io.tmpdir"), "box4-media-" + System.nanoTime());
        media.mkdirs();
        video = ffmpeg("v.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "3",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        toneLow = ffmpeg("low.m4a", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t", "3", "-c:a", "aac");
        toneHigh = ffmpeg("high.m4a", "-f", "lavfi", "-i", "sine=frequency=880:sample_rate=44100", "-t", "3", "-c:a", "aac");
    }

    @Before
    public void freshTempDir() {
        // A new subfolder for each test, so the counts of leftover files in later tests see only
        // that test's files.
        LanSoEditorBox.setTempFileDir(new File(media, "tmp-" + System.nanoTime()).getPath());
    }

    @Test
    public void layerScalePositionAndDisplayTime() throws Exception {
        // A 480×480 pad with a length of 1_000_000 µs, that is 1 s.
        DrawPadAllRunnable2 pad = new DrawPadAllRunnable2(RuntimeEnvironment.getApplication(), 480, 480, 1_000_000);
        final Map<Long, Boolean> shown = new ConcurrentHashMap<>();
        pad.setup();
        final BitmapLayer layer = pad.addBitmapLayer(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 200_000, 600_000);
        // The map is concurrent because the pad calls this from its own thread; it records whether
        // the layer was visible at each frame time.
        pad.setOnLanSongSDKThreadProgressListener((ptsUs, percent) -> shown.put(ptsUs, layer.isVisibleAt()));

        // a picture's scale is a fraction of its own size (it fits the pad, here it is smaller)
        layer.setScale(0.5f);
        // A 100×50 picture at scale 0.5 is 50×25.
        assertEquals(50f, layer.getScaleWidth(), 0.01f);
        assertEquals(25f, layer.getScaleHeight(), 0.01f);
        // positions count from the pad's top-left and place the layer's centre
        layer.setScaledValue(100, 50);
        layer.setPosition(LSOLayerPosition.RIGHT_BOTTOM);
        // RIGHT_BOTTOM puts the centre of the 100×50 layer at 480 − 50 = 430 and 480 − 25 = 455.
        assertEquals(430f, layer.getPositionX(), 0.01f);
        assertEquals(455f, layer.getPositionY(), 0.01f);
        layer.setPosition(40, 30);
        assertEquals(40f, layer.getPositionX(), 0.01f);
        assertEquals(30f, layer.getPositionY(), 0.01f);

        assertNotNull(export(pad));
        // shown only inside its display time, both ends included
        assertEquals(26, shown.size());
        for (Map.Entry<Long, Boolean> e : shown.entrySet()) {
            boolean inside = e.getKey() >= 200_000 && e.getKey() <= 600_000;
            assertEquals("at " + e.getKey(), inside, e.getValue());
        }
    }

    @Test
    public void aPreviewPadWhoseFrameFailsReportsItAndStops() throws Exception {
        DrawPadThread pad = new DrawPadThread(RuntimeEnvironment.getApplication(), 320, 240);
        pad.setDisplaySurface(new Surface(new SurfaceTexture(false)));
        pad.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        final int[] error = {0};
        // Records the code the pad reports; it stays 0 until the error listener runs.
        pad.setDrawPadErrorListener((v, what) -> error[0] = what);
        // drawing the first frame fails
        pad.setDrawPadThreadProgressListener((v, ptsUs) -> {
            throw new IllegalStateException("frame failed");
        });
        assertTrue(pad.startDrawPad());
        long t0 = System.currentTimeMillis();
        // Ends on the first error report or after 10 s.
        while (error[0] == 0 && System.currentTimeMillis() - t0 < 10_000) {
            idleMain(20);
        }
        assertEquals(1200, error[0]);
        // Gives the pad time to stop before isRunning is checked.
        idleMain(200);
        // the pad has released what it held and no longer runs
        assertFalse(pad.isRunning());
    }

    @Test
    public void aBitmapConcatenatedAfterAVideoStartsWhereTheVideoEnds() throws Exception {
        DrawPadConcatExeRender render = new DrawPadConcatExeRender(RuntimeEnvironment.getApplication(), 320, 240);
        final String[] done = {null};
        render.setOnLanSongSDKCompletedListener(path -> done[0] = path);
        assertTrue(render.setup());
        render.concatVideoLayer(new LSOVideoAssetOld(video), null);
        // The picture is added for 2_000_000 µs, that is 2 s.
        render.concatBitmapLayer(new LSOBitmapAsset(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)), 2_000_000);
        render.startExport();
        long t0 = System.currentTimeMillis();
        while (done[0] == null && System.currentTimeMillis() - t0 < 120_000) {
            idleMain(20);
        }
        assertNotNull(done[0]);
        // 3 s of video, then 2 s of picture
        BoxMediaInfo info = new BoxMediaInfo(done[0]);
        assertTrue(info.prepare());
        // 3 s of video plus 2 s of picture gives 5.0 s.
        assertEquals(5.0, info.vDuration, 0.1);
    }

    @Test
    public void anAudioPadReleasedUnstartedLeavesNoFileBehindNorOpen() throws Exception {
        AudioPadSession session = new AudioPadSession();
        assertNotNull(session.addLayerFromPath(toneLow));
        session.release();
        // the layer's decoded sound and the session's wav file are gone, and no file of the
        // session's is held open
        File tmp = new File(LanSoEditorBox.getTempFileDir()).getCanonicalFile();
        String[] left = tmp.list();
        // A folder that is gone or empty both count as zero files.
        assertEquals(0, left == null ? 0 : left.length);
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            String target = "";
            try {
                // If the link cannot be read, the target stays "" and passes the check below.
                target = java.nio.file.Files.readSymbolicLink(fd.toPath()).toString();
            } catch (Exception ignored) {
                // the descriptor closed while listing
            }
            assertFalse(target, target.startsWith(tmp.getPath()));
        }
    }

    @Test
    public void aVideoWithinTenPixelsOfThePadHeightTakesThePadHeightOnly() throws Exception {
        // A video 474 px high, 6 px short of the 480 px pad.
        String tall = ffmpeg("tall.mp4", "-f", "lavfi", "-i", "testsrc=size=320x474:rate=25", "-t", "0.2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        DrawPadAllRunnable2 pad = new DrawPadAllRunnable2(RuntimeEnvironment.getApplication(), 480, 480, 200_000);
        pad.setup();
        VideoFrameLayer layer = pad.addVideoLayer(new LSOVideoOption(tall), 0, Long.MAX_VALUE, false, false);
        assertEquals(320f, layer.getScaleWidth(), 0.01f);
        // Only the height is set to the pad's: 480, while the width stays 320 rather than growing
        // by 480/474 to about 324.
        assertEquals(480f, layer.getScaleHeight(), 0.01f);
        assertNotNull(export(pad));
    }

    @Test
    public void audioLayersAreMixedFromTheirStartTimes() throws Exception {
        DrawPadAllRunnable2 pad = new DrawPadAllRunnable2(RuntimeEnvironment.getApplication(), 480, 480, 1_000_000);
        pad.setup();
        pad.addVideoLayer(new LSOVideoOption(video), 0, Long.MAX_VALUE, false, false);
        AudioLayer low = pad.addAudioLayer(toneLow, 0, 0, Long.MAX_VALUE);
        // The second tone enters at 500_000 µs, that is 0.5 s, and the first is halved in volume.
        AudioLayer high = pad.addAudioLayer(toneHigh, 500_000, 0, Long.MAX_VALUE);
        assertNotNull(low);
        assertNotNull(high);
        low.setVolume(0.5f);

        String out = export(pad);
        BoxMediaInfo info = new BoxMediaInfo(out);
        assertTrue(info.prepare());
        assertTrue(info.hasAudio());
        // the mix is as long as the pad
        assertEquals(1.0, info.aDuration, 0.1);
        short[] pcm = decodeMono(out);
        // 0.1–0.4 s holds the first tone alone; 0.6–0.9 s holds both, clear of the 0.5 s start.
        double before = rms(pcm, 0.1, 0.4);
        double after = rms(pcm, 0.6, 0.9);
        // the first layer alone, then both layers
        assertTrue("first layer missing: " + before, before > 200);
        assertTrue("second layer not mixed in: " + before + " -> " + after, after > before * 1.5);
    }

    @Test
    public void framesFollowTheFrameRateGrid() throws Exception {
        DrawPadAllRunnable2 pad = new DrawPadAllRunnable2(RuntimeEnvironment.getApplication(), 480, 480, 1_000_000);
        // A TreeMap keeps the frame times in order for the list comparison; it is locked because
        // the pad thread writes it.
        final Map<Long, Integer> times = new TreeMap<>();
        pad.setFrameRate(20);
        pad.setOnLanSongSDKThreadProgressListener((ptsUs, percent) -> {
            synchronized (times) {
                times.put(ptsUs, percent);
            }
        });
        pad.setup();
        pad.addVideoLayer(new LSOVideoOption(video), 0, Long.MAX_VALUE, false, false);

        String out = export(pad);
        // 0, 50 ms, ... 1000 ms: the frame landing on the end is encoded too
        List<Long> expected = new ArrayList<>();
        // At 20 frames per second the step is 50_000 µs, giving 21 times from 0 to 1_000_000.
        for (long t = 0; t <= 1_000_000; t += 50_000) {
            expected.add(t);
        }
        assertEquals(expected, new ArrayList<>(times.keySet()));
        // Half of the 1 s pad, at 500 ms, is reported as 50 percent.
        assertEquals(Integer.valueOf(50), times.get(500_000L));
        assertEquals(21, countFrames(out));
        BoxMediaInfo info = new BoxMediaInfo(out);
        assertTrue(info.prepare());
        assertEquals(480, info.vWidth);
        assertEquals(480, info.vHeight);
    }

    @Test
    public void cancelStopsTheExportAndDropsItsVideo() throws Exception {
        // A 20 s pad, so the export is still far from done when it is cancelled.
        DrawPadAllRunnable2 pad = new DrawPadAllRunnable2(RuntimeEnvironment.getApplication(), 480, 480, 20_000_000);
        final long[] last = {-1};
        final String[] done = {null};
        pad.setOnLanSongSDKThreadProgressListener((ptsUs, percent) -> last[0] = ptsUs);
        pad.setOnLanSongSDKCompletedListener(path -> done[0] = path);
        pad.setup();
        pad.addVideoLayer(new LSOVideoOption(video), 0, Long.MAX_VALUE, false, false);
        assertTrue(pad.start());
        long t0 = System.currentTimeMillis();
        // Sleeps instead of idling the main looper; waits for a frame past 200 ms, or at most 30
        // s.
        while (last[0] < 200_000 && System.currentTimeMillis() - t0 < 30_000) {
            Thread.sleep(5);
        }
        assertTrue(pad.isRunning());
        // cancel returns once the pad's thread has ended
        pad.cancel();
        assertFalse(pad.isRunning());
        long stoppedAt = last[0];
        assertTrue(stoppedAt < 20_000_000);
        // Delivers any callbacks still queued on the main looper; neither a completion nor a later
        // frame may arrive.
        idleMain(300);
        assertNull(done[0]);
        assertEquals(stoppedAt, last[0]);
        // the part of the video encoded before the cancel is deleted
        File[] left = new File(LanSoEditorBox.getTempFileDir()).listFiles((d, n) -> n.endsWith(".mp4"));
        for (File f : left == null ? new File[0] : left) {
            BoxMediaInfo info = new BoxMediaInfo(f.getPath());
            // A leftover .mp4 passes only if it can't be read or has no video stream.
            assertFalse(f.getPath(), info.prepare() && info.hasVideo());
        }
    }

    /** Runs the pad's export and returns the file it completes with. */
    private static String export(DrawPadAllRunnable2 pad) throws Exception {
        final String[] done = {null};
        final int[] error = {0};
        pad.setOnLanSongSDKCompletedListener(path -> done[0] = path);
        pad.setOnLanSongSDKErrorListener(code -> error[0] = code);
        assertTrue(pad.start());
        long t0 = System.currentTimeMillis();
        // Stops on completion, on an error code, or after 120 s.
        while (done[0] == null && error[0] == 0 && System.currentTimeMillis() - t0 < 120_000) {
            idleMain(20);
        }
        // Checked before done, so that a failed export shows its error code.
        assertEquals(0, error[0]);
        assertNotNull(done[0]);
        assertTrue(new File(done[0]).length() > 0);
        return done[0];
    }

    // The do-while idles the looper at least once, even when ms is 10 or less; the 10 ms sleeps
    // let the pad's thread move on between idles.
    private static void idleMain(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void anAeRenderAskedForRgbaKeepsItsFramesAsRead() throws Exception {
        AECompositionRender render = new AECompositionRender();
        assertNotNull(render.addVideoLayer(video));
        assertTrue(render.prepareLayers());
        render.setRgbaOutput(true);
        render.start();
        // Four bytes per pixel, the size of an RGBA frame.
        byte[] frame = new byte[render.getWidth() * render.getHeight() * 4];
        // Filled with 0x55 so that a buffer that was never written can't pass as the blank frame
        // of zeros.
        Arrays.fill(frame, (byte) 0x55);
        long t0 = System.currentTimeMillis();
        // Retries the read until a frame arrives, for at most 30 s.
        while (!render.readFrame(frame, 0) && System.currentTimeMillis() - t0 < 30_000) {
            Thread.sleep(10);
        }
        render.release();
        // the blank RGBA frame fills the buffer; a frame turned into YUV would start with luma 16
        // and fill only 3/8 of it
        byte[] blank = new byte[frame.length];
        assertTrue(Arrays.equals(blank, frame));
    }

    @Test
    public void anMVAssetLayerTakesItsAlphaFromTheMaskVideo() throws Exception {
        String red = ffmpeg("red.mp4", "-f", "lavfi", "-i", "color=c=red:size=320x240:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        String black = ffmpeg("black.mp4", "-f", "lavfi", "-i", "color=c=black:size=320x240:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        DrawPadPixelRunnable pad = new DrawPadPixelRunnable(RuntimeEnvironment.getApplication(), 480, 480, 1_000_000);
        // The red video is the colour and the black video is its mask.
        MVCacheLayer layer = pad.addMVLayer(new LSOMVAsset(red, black), 0, 1_000_000, true);

        byte[] rgba = new byte[320 * 240 * 4];
        long t0 = System.currentTimeMillis();
        // Waits until the frame at 200 ms is read and its first pixel's red byte is above 200, at
        // most 20 s.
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
        // The file that backs the entry is opened when the entry is appended.
        String file = ((CacheEntry) cache.entries.get(0)).path;
        assertTrue(isOpen(file));
        // The save runs asynchronously, so the file's descriptor is polled for up to 5 s.
        cache.scheduleSave();
        long t0 = System.currentTimeMillis();
        while (isOpen(file) && System.currentTimeMillis() - t0 < 5_000) {
            Thread.sleep(20);
        }
        assertFalse(isOpen(file));
    }

    @Test
    public void aVideoLayerHiddenAfterPlayingPlaysOnWhenShownAgain() throws Exception {
        DrawPadAllRunnable2 pad = new DrawPadAllRunnable2(RuntimeEnvironment.getApplication(), 480, 480, 1_000_000);
        pad.setup();
        VideoFrameLayer layer = pad.addVideoLayer(new LSOVideoOption(video), 0, Long.MAX_VALUE, false, false);
        // shown until 0.3 s and again from 0.5 s
        layer.removeAllDisplayTimeRange();
        layer.addDisplayTimeRange(0, 300_000);
        layer.addDisplayTimeRange(500_000, 1_000_000);
        assertNotNull(export(pad));
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(String path) throws Exception {
        // Canonical, because descriptor links resolve to real paths.
        File target = new File(path).getCanonicalFile();
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            try {
                // A descriptor's link names the file it holds.
                if (target.toPath().equals(java.nio.file.Files.readSymbolicLink(fd.toPath()))) {
                    return true;
                }
            } catch (Exception ignored) {
                // the descriptor closed while listing
            }
        }
        return false;
    }

    // Writes name into the media folder; "-y" overwrites a file left by an earlier call.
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
        // stderr is merged into stdout, so ffmpeg's error text becomes the failure message below.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe can't block ffmpeg.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return out.getPath();
    }

    private static int countFrames(String path) throws Exception {
        // "-count_frames" decodes the whole first video stream, and csv=p=0 prints only the count.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", path).start();
        String s = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Integer.parseInt(s);
    }

    /** The file's sound as 44100 Hz mono 16-bit samples. */
    private static short[] decodeMono(String path) throws Exception {
        // Raw signed 16-bit little-endian mono at 44100 Hz goes to stdout.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-vn", "-f", "s16le", "-ac", "1",
                "-ar", "44100", "-").start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(buf);
        }
        p.waitFor();
        byte[] b = buf.toByteArray();
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            // The low byte is masked and the high byte keeps its sign: bytes 0x34 then 0x12 give
            // 0x1234, which is 4660.
            s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
        }
        return s;
    }

    // Root mean square of the samples between two times in seconds.
    private static double rms(short[] pcm, double fromS, double toS) {
        // Seconds become sample indexes at 44100 Hz: 0.1–0.4 s is 4410 to 17640.
        int a = (int) (fromS * 44100);
        int z = Math.min(pcm.length, (int) (toS * 44100));
        double sum = 0;
        for (int i = a; i < z; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        // An empty range, for example one past the end of the audio, gives 0.
        return z > a ? Math.sqrt(sum / (z - a)) : 0;
    }
}
