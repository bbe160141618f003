/*
 * Tests ClipMusicDialog on generated tones whose length and track format are registered with
 * Robolectric's media shadows. Each test builds a Music and opens the dialog through open, which
 * stores whatever Music the dialog hands its click listener in result; the test then presses the
 * use button and waits for result or a toast. Drags on the RangeView become touch events at
 * fractions of its track, so positions turn into milliseconds through the registered duration.
 * ffmpeg is run as an external process to write the audio into a per-test temporary folder.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.text.view.ClipMusicDialog;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.ui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Cutting a piece of music: the range picked in the dialog, the cut file and the lyric lines kept with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipMusicRulesTest extends JobTestBase {

    /**
     * A fresh folder per test, so the song.mp3 each test writes never meets another's.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Stays null until the dialog's listener fires; JUnit builds a new instance per test, so each
     * test starts waiting from null.
     */
    private Music result;

    @Test
    public void cutKeepsTheRangeAndItsLyric() throws Exception {
        Music music = tenSecondSong();
        // The saved range of 3000 to 6000 ms is what the dialog shows on opening.
        music.setStartPosition(3000);
        music.setEndPosition(6000);

        ClipMusicDialog dialog = open(music);
        // the saved range is shown: 3 s to 6 s of 10 s
        assertEquals("00:03 - 00:06，已选3.00秒", ((TextView) dialog.findViewById(R.id.clip_music_time_tv)).getText().toString());

        // the end handle dragged from 60 % to 70 %
        RangeView rangeView = dialog.findViewById(R.id.rangeView);
        // 0.6 to 0.7 of the 10 000 ms track is 6000 to 7000 ms; the down point sits on the end
        // handle, so the start stays at 3000.
        drag(rangeView, 0.6f, 0.7f);
        assertEquals(3000, music.getStartPosition());
        // 100 ms of slack because a drag lands on a whole pixel, not an exact millisecond.
        assertEquals(7000, music.getEndPosition(), 100);

        dialog.findViewById(R.id.clip_music_use_btn).performClick();
        waitFor(() -> result != null);
        assertNotNull(result);
        assertTrue(new File(result.getPath()).exists());
        // The cut file holds 7000 - 3000 = 4000 ms, checked by its decoded length.
        assertEquals(4.0, duration(new File(result.getPath())), 0.2);
        // The cut's bounds move to the clip positions, while its own start becomes 0 because the
        // new file begins at the cut.
        assertEquals(3000, result.getClipStartPosition());
        assertEquals(7000, result.getClipEndPosition(), 100);
        assertEquals(0, result.getStartPosition());
        // lyric lines from the one nearest the start to the one nearest the end
        assertEquals("[00:03.00]二\n[00:05.00]三\n\n[00:07.00]四", result.getLyric());
    }

    @Test
    public void cutToTheEndKeepsTheLastLyricLine() throws Exception {
        // the whole song, the range the dialog starts with
        open(tenSecondSong()).findViewById(R.id.clip_music_use_btn).performClick();
        waitFor(() -> result != null);
        // With the full 0 to 10 000 ms range, the line nearest the end is the one at 9 s, so the
        // last line survives.
        assertTrue(result.getLyric().endsWith("[00:09.00]五"));
    }

    @Test
    public void unknownFormatIsRefused() throws Exception {
        File song = new File(dir.getRoot(), "song.mp3");
        // A real mp3 is written but its track is registered below as FLAC, so the dialog meets a
        // format it refuses and answers with a toast instead of a result.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=3", song.getPath());
        describe(song, MediaFormat.MIMETYPE_AUDIO_FLAC, 3000);
        Music music = new Music();
        music.setId("song");
        music.setPath(song.getPath());

        ClipMusicDialog dialog = open(music);
        dialog.findViewById(R.id.clip_music_use_btn).performClick();
        String refusal = "音频文件格式损坏，无法使用，请选择其他音频试试~";
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // A refused file hands nothing to the listener.
        assertNull(result);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** A 10 s tone with a lyric line every 2 s from 1 s. */
    private Music tenSecondSong() throws Exception {
        File song = new File(dir.getRoot(), "song.mp3");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=10", song.getPath());
        // The length is registered as exactly 10000 ms, so a 0.7 ratio gives 7000.
        describe(song, MediaFormat.MIMETYPE_AUDIO_MPEG, 10000);
        Music music = new Music();
        music.setId("song");
        music.setPath(song.getPath());
        // Five lines at 1, 3, 5, 7 and 9 s, so a range edge on a whole second lies on or beside a
        // line.
        music.setLyric("[00:01.00]一\n[00:03.00]二\n[00:05.00]三\n[00:07.00]四\n[00:09.00]五");
        return music;
    }

    private ClipMusicDialog open(Music music) {
        BaseActivity activity = start(BaseActivity.class, null);
        ClipMusicDialog dialog = new ClipMusicDialog(activity, music);
        // The dialog passes its cut as the clicked view's tag.
        dialog.setOnClickListener(v -> result = (Music) v.getTag());
        dialog.show();
        // Idles the main looper so the dialog is laid out and the RangeView has a width before
        // drag measures it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** As the base's describe, with the length given whole, so that the range's ratios come out exact. */
    private static void describe(File file, String mime, long durationMs) {
        // The duration in milliseconds as text, the form the duration key of
        // MediaMetadataRetriever returns.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // One mono 44 100 Hz track of the given mime with no sample bytes, enough for the dialog's
        // format check.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat(mime, 44100, 1), new byte[0]);
    }

    private void drag(View view, float from, float to) {
        // the handles are 12dp wide on each side of the track
        float thumb = 12 * view.getResources().getDisplayMetrics().density;
        // The track runs between the two handles, so fraction 0 lies at x = thumb and 1 at width -
        // thumb.
        float track = view.getWidth() - 2 * thumb;
        // Down, move and up share one down time, with event times 50 ms apart and y fixed at 10.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb + track * from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, thumb + track * to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, thumb + track * to, 10, 0));
    }
}
