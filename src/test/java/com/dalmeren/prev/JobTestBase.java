package com.dalmeren.prev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.common.FileManager;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dorteto.shouhui.MainActivity;
import com.dorteto.shouhui.PayActivity;
import com.dorteto.shouhui.R;
import com.dorteto.shouhui.wxapi.WXEntryActivity;
import com.dorteto.shouhui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the tests of the dubbing, video extract, watermark, dissolve, image-blend karaoke and
 * preview jobs share: the API stand-in server, the launcher and its entries, media made with
 * ffmpeg and handed to the picker, the result handed to the preview, and a paid membership
 * bought through the account tab.
 */
public abstract class JobTestBase {

    protected ApiServer server;
    protected MainActivity main;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Map<DataSource, ShadowMediaPlayer.MediaInfo> playable = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // The server must be up before the load below, which reads from it.
        server = ApiServer.start();
        // the application was built before the server was up: its start-up load runs again
        new EditorDataLoader().loadAll();
        // FileProvider keeps each authority's folders in a static cache, and each test has folders of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it can only be reached by reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // what Robolectric's media player plays: a made file for its length, anything else for 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable.getOrDefault(source, new ShadowMediaPlayer.MediaInfo(3000, 0)));
    }

    @After
    public void stopAll() {
        // The fragment in the container is unregistered from the EventBus, so the default bus
        // holds nothing from this test into the next one.
        if (main != null && main.getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            EventBus.getDefault().unregister(main.getSupportFragmentManager().findFragmentById(R.id.container));
        }
        // Screens are torn down in reverse order of start, so the latest goes first.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
        // The server is stopped last, after every screen that could still call it is gone.
        server.stop();
    }

    /** The launcher, started once. */
    protected MainActivity launcher() {
        // The launcher is kept in main, which the other helpers use once it has been started.
        if (main == null) {
            main = start(MainActivity.class, null);
        }
        return main;
    }

    /** Starts the launcher and taps the entry with this name. */
    protected void tapEntry(String name) {
        LinearLayout entries = launcher().findViewById(R.id.entryLayout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            // Each child of the entry layout is read as a TextView, and the first entry whose text
            // matches is tapped.
            if (name.equals(((TextView) entry).getText().toString())) {
                entry.performClick();
                return;
            }
        }
        fail("no entry " + name);
    }

    /** Answers the picker that this screen opened with these files. */
    /** The launcher's entry with the video picked, once the trim screen's player has read it. */
    protected VideoTrimActivity openTrim(String entry, File source) throws Exception {
        tapEntry(entry);
        pick(main, source);
        VideoTrimActivity trim = next(main, VideoTrimActivity.class);
        // This player prepares through the media info provider, so for a file made by video() or
        // tone() it reports the file's real length.
        MediaPlayer loaded = new MediaPlayer();
        loaded.setDataSource(source.getPath());
        loaded.prepare();
        // The prepared callback is called by hand with that player, as the trim screen's own
        // player does not prepare here.
        shadowOf((VideoView) trim.findViewById(com.dalmeren.ui.R.id.video_loader)).getOnPreparedListener().onPrepared(loaded);
        return trim;
    }

    protected void pick(Activity activity, File... files) {
        // This takes the picker's request off the queue of requests for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the picker was opened", request);
        // it also stands first among the started screens
        assertEquals(request.intent.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        Intent data = new Intent();
        // One file goes back as the data URI. Several go back as clip data, with the first file as
        // the first item.
        if (files.length == 1) {
            data.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("media", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Starts the screen that this one asked for, which must be of this type. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the queue, so each started screen is handed out only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was asked for", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is started with the very intent that was asked for, so its extras reach it.
        return start(type, intent);
    }

    /** Waits until the screen hands its result to the preview, and returns the result's file. */
    protected File awaitPreview(Activity from) {
        // Peeking leaves the intent queued, so next() can still start the preview from it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("the preview asks for membership", true, intent.getBooleanExtra("needVip", false));
        File file = new File(intent.getStringExtra("path"));
        // The preview's player then reports the result's real length.
        playable(file);
        return file;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // Every screen is recorded, so stopAll() tears it down. setup() runs it up to resumed and
        // visible.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Opens the launcher's account tab and signs in there through the WeChat entry. */
    protected void signIn(String code) {
        launcher().findViewById(R.id.tabMine).performClick();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = code;
        // The WeChat entry screen is given a successful sign-in reply carrying this code.
        start(WXEntryActivity.class, null).onResp(auth);
        waitFor(() -> LocalData.get().getUserInfo() != null);
    }

    /** Signs in, buys a plan on the pay screen and has the server take the payment. */
    protected void becomeMember(String code) {
        signIn(code);
        View mine = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        mine.findViewById(R.id.vipLayout).performClick();
        PayActivity pay = next(main, PayActivity.class);
        RadioGroup plans = pay.findViewById(R.id.planGroup);
        // The plans come from the server, so paying waits until they are shown.
        waitFor(() -> plans.getChildCount() > 0);
        pay.findViewById(R.id.payText).performClick();
        waitFor(() -> server.orders().size() == 1);
        // The payment is only taken after exactly one order has reached the server.
        server.markPaid(LocalData.get().getToken());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        start(WXPayEntryActivity.class, null).onResp(paid);
        // Signing up ends once the stored user's status reads "NORMAL".
        waitFor(() -> "NORMAL".equals(LocalData.get().getUserInfo().getStatus()));
    }

    /** A 480x360 video of one colour, with a tone when hz is above 0. */
    protected File video(String name, String color, double seconds, int hz) throws Exception {
        File file = new File(FileManager.get().getTempRoot(), name);
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "color=c=" + color + ":s=480x360:r=25:d=" + seconds));
        if (hz > 0) {
            // The tone is a sine wave coded as AAC, and -shortest cuts the file at the shorter of
            // the two streams.
            command.addAll(List.of("-f", "lavfi", "-i", "sine=f=" + hz + ":d=" + seconds, "-c:a", "aac"));
        }
        command.addAll(List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", file.getPath()));
        run(command.toArray(new String[0]));
        return playable(file);
    }

    /** A tone of this pitch and length. */
    protected File tone(String name, int hz, double seconds) throws Exception {
        File file = new File(FileManager.get().getTempRoot(), name);
        // ffmpeg picks the container and codec from the file's extension.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=" + hz + ":d=" + seconds, file.getPath());
        return playable(file);
    }

    /** Lets Robolectric's media player play the file for its real length. */
    protected File playable(File file) {
        // Seconds are truncated to whole ms, so 1.0235 s becomes 1023 ms.
        int ms = (int) (duration(file) * 1000);
        // The entry is keyed by the path, so any player given the same path gets this length.
        playable.put(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    /** Lets the device's metadata reader and extractor see the audio file: its length and one track of this type. */
    protected static File describe(File audio, String mime) {
        // The length is given in ms, as the metadata key expects.
        ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (duration(audio) * 1000)));
        // This is one mono track at 44100 Hz with no sample data behind it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()), MediaFormat.createAudioFormat(mime, 44100, 1), new byte[0]);
        return audio;
    }

    /** The file's length in seconds. */
    protected static double duration(File file) {
        return Double.parseDouble(probe(file, "-show_entries", "format=duration"));
    }

    /** The kinds of the file's streams in order, e.g. "video,audio". */
    protected static String streams(File file) {
        // ffprobe prints one stream kind per line, and the newlines become commas, so
        // "video\naudio" gives "video,audio".
        return probe(file, "-show_entries", "stream=codec_type").replaceAll("\\s+", ",");
    }

    /** The loudest sample of the file's sound, in dB (0 is full scale). */
    protected static double loudness(File file) throws Exception {
        // volumedetect reports at info level, so -v error would hide max_volume. With -f null,
        // nothing is written.
        String out = output("ffmpeg", "-v", "info", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // If the log has no max_volume, the text is left whole and parsing it throws.
        return Double.parseDouble(out.replaceAll("(?s).*max_volume: (-?[0-9.]+) dB.*", "$1"));
    }

    /** Width and height of the video. */
    protected static int[] size(File file) {
        // Only the first video stream is read; ffprobe prints its width, then its height, on
        // separate lines.
        String[] values = probe(file, "-select_streams", "v:0", "-show_entries", "stream=width,height").split("\\s+");
        return new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1])};
    }

    private static String probe(File file, String... options) {
        List<String> command = new ArrayList<>(List.of("ffprobe", "-v", "error"));
        command.addAll(List.of(options));
        // This writer prints bare values with no keys or section wrappers.
        command.addAll(List.of("-of", "default=noprint_wrappers=1:nokey=1", file.getPath()));
        try {
            return output(command.toArray(new String[0])).trim();
        } catch (Exception e) {
            // Failures are rethrown unchecked, so the callers of probe need not declare them.
            throw new RuntimeException(e);
        }
    }

    /** The colour (r, g, b) of one pixel of the frame at this time. */
    protected static int[] pixel(File video, double seconds, int x, int y) throws Exception {
        // The frame is written next to the video and replaced on each call.
        File frame = new File(video.getParentFile(), video.getName() + ".rgb");
        run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(seconds), "-i", video.getPath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", frame.getPath());
        byte[] rgb = Files.readAllBytes(frame.toPath());
        // rgb24 is 3 bytes per pixel, row by row. For example, at 480 wide, (10,2) starts at
        // (2*480+10)*3 = 2910.
        int i = (y * size(video)[0] + x) * 3;
        // Java bytes are signed, so each one is masked to give 0 to 255.
        return new int[]{rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff};
    }

    protected static void run(String... command) throws Exception {
        output(command);
    }

    private static String output(String... command) throws Exception {
        // stderr is merged in, as ffmpeg writes its log there and loudness() parses it.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so a full pipe cannot stall the process.
        String out = new String(process.getInputStream().readAllBytes());
        // A non-zero exit fails the test with the tool's output as the message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** The same, with the looper's clock moved on by stepMs at each turn, so that delayed posts come due. */
    protected static void waitFor(BooleanSupplier condition, long stepMs) {
        // The minute is wall-clock time, because work on background threads does not follow the
        // looper's clock.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // With stepMs of 0, only posts already due are run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause gives background threads time to finish before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
