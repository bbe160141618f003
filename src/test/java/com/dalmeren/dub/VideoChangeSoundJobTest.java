/*
 * Checks that the dubbing screen gives a silent video a sound track and exports it. In the first
 * path, the music screen is started for a result, its own search screen returns a song, and the
 * test relays each result back by hand. In the second path, a fake microphone feeds a 330 Hz tone
 * in real time, and a long press followed by a touch release records two seconds of it. In both
 * paths, the export from the right-hand button must carry an audio stream and last about 2 s.
 */
package com.dalmeren.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The dubbing job: a silent video picked from the launcher gets a piece of music chosen on the
 * music screen (also after the home opened that screen), or a voice recorded on the dubbing
 * screen, and is exported with it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChangeSoundJobTest extends JobTestBase {

    @Test
    public void aSilentVideoIsExportedWithTheChosenMusic() throws Exception {
        File silent = video("silent.mp4", "green", 2, 0);
        File music = tone("music.m4a", 660, 2);
        // This precondition makes any audio in the output come from the added music, not from the
        // source video.
        assertEquals("video", streams(silent));

        // the music screen was opened from the home before, and left
        tapEntry("选择音乐");
        next(main, MusicSelectActivity.class).onBackPressed();
        tapEntry("视频配音");
        pick(main, silent);
        VideoChangeSoundActivity dub = next(main, VideoChangeSoundActivity.class);

        dub.findViewById(R.id.btn_choose_music2).performClick();
        // The music screen must be started for a result, and the assert after this also checks
        // that the same component is the plain next started activity.
        ShadowActivity.IntentForResult request = shadowOf(dub).getNextStartedActivityForResult();
        assertEquals(MusicSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(request.intent.getComponent(), shadowOf(dub).getNextStartedActivity().getComponent());
        // The music screen is started with the exact intent the dubbing screen sent, so any extras
        // in it reach the music screen.
        MusicSelectActivity select = start(MusicSelectActivity.class, request.intent);
        // the song comes back from the search screen
        select.findViewById(R.id.searchText).performClick();
        ShadowActivity.IntentForResult search = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(search.intent.getComponent(), shadowOf(select).getNextStartedActivity().getComponent());
        // The id and name are arbitrary, but the path points at the generated 2 s tone, and the
        // duration matches that length.
        Music chosen = new Music();
        chosen.setPath(music.getPath());
        chosen.setId("local-music");
        chosen.setName("music");
        chosen.setDuration(2);
        // Robolectric does not route one activity's result to another on its own, so the search
        // result is handed to the music screen here. The music screen is expected to pass it on
        // through its own result.
        shadowOf(select).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("music", chosen));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The music screen's result code and intent are relayed to the dubbing screen the same
        // way, which then swaps the choose button for the chosen-music view.
        shadowOf(dub).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(View.GONE, dub.findViewById(R.id.btn_choose_music2).getVisibility());
        assertEquals(View.VISIBLE, dub.findViewById(R.id.choose_music_finishview).getVisibility());
        assertTrue("the original sound stays on", ((CheckBox) dub.findViewById(R.id.checkbox)).isChecked());

        dub.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(dub);
        assertEquals("video,audio", streams(output));
        assertEquals(2.0, duration(output), 0.3);
        // The export keeps a width of 480 pixels.
        assertEquals(480, size(output)[0]);
    }

    @Test
    public void aSilentVideoIsExportedWithARecordedVoice() throws Exception {
        File silent = video("silent.mp4", "green", 2, 0);
        // the microphone hears a 330 Hz voice, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives across reads, so each buffer continues the sine wave where
            // the last one stopped.
            private long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each sample is written as 16-bit little-endian PCM in two bytes, low byte first;
                // the i + 1 < size test keeps the pair inside the buffer.
                for (int i = 0; i + 1 < size; i += 2, samples++) {
                    // This is a 330 Hz sine at 16000 samples a second, with an amplitude of 8000
                    // out of the 32767 a short can hold.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 330 * samples / 16000.0));
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                // 16000 samples a second at 2 bytes each is 32 bytes per millisecond, so a
                // 3200-byte read sleeps 100 ms, which keeps recording in step with the clock.
                SystemClock.sleep(size / 32);
                return size;
            }
        });

        tapEntry("视频配音");
        pick(main, silent);
        VideoChangeSoundActivity dub = next(main, VideoChangeSoundActivity.class);
        View record = dub.findViewById(R.id.record_btn2);
        // The test waits for the record button's label to contain this text before the long press.
        waitFor(() -> ((TextView) record).getText().toString().contains("9秒"));

        // The long press starts recording and opens the dialog whose timer text is polled next.
        record.performLongClick();
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.recordTimeText);
        // Recording stops once the timer reads 2s, so the voice is as long as the 2 s video.
        waitFor(() -> "2s".equals(time.getText().toString()));
        // The release goes straight to the button's onTouchEvent, which ends the recording and
        // raises the completion toast.
        record.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音完成", ShadowToast.getTextOfLatestToast());
        // The finished-recording view appears later than the toast, so the test polls for it.
        waitFor(() -> dub.findViewById(R.id.recordFinshView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, record.getVisibility());

        dub.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(dub);
        assertEquals("video,audio", streams(output));
        assertEquals(2.0, duration(output), 0.3);
        // This uses the same loudness bar of -40 that the dissolve export's kept sound must pass.
        assertTrue("the voice is heard", loudness(output) > -40);
    }
}
