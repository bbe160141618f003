package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.common.FileManager;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the hand-draw tests share: the API stand-in server with the element categories loaded as
 * the app loads them at start, a narration with its subtitles (made with ffmpeg), and the screens
 * started as the app starts them.
 */
abstract class HandDrawTestBase {

    protected ApiServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        new EditorDataLoader().loadHandDrawData();
        waitFor(() -> !AppData.handDrawData.isEmpty());
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** A 4 s narration with two sentences: 0-2 s and 2-4 s, as the speech-to-text step gives it. */
    protected AV narration() throws Exception {
        File audio = new File(FileManager.get().getTempRoot(), "narration.m4a");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=4", audio.getPath());
        // what Robolectric's media player plays for this file: 4 s, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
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
        HandDrawActivity.start(host, av, false);
        HandDrawActivity hand = start(HandDrawActivity.class, shadowOf(host).getNextStartedActivity());
        // the preview starts once the board is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return hand;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("a screen was asked for", type);
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    protected static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(new String(out), 0, process.waitFor());
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
