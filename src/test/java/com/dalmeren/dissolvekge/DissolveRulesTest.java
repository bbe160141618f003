/*
 * Drives the dissolve flow from the launcher through the trim screen to check two rules. When the
 * first clip's range is narrowed on the trim screen, the editor receives a trimmed copy of that
 * clip, while the other clip's path passes through unchanged. When the first page of the editor's
 * order setting is confirmed, the export lasts as long as both clips played back to back. Each
 * test builds short generated videos and then follows the started activities one at a time, so
 * each step needs the screen before it to have started the next.
 */
package com.dalmeren.dissolvekge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.widget.VideoView;

import com.dalmeren.dissolvekge.model.DissolveData;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The rules the dissolve job rests on: a clip whose range was narrowed is trimmed before the editor
 * opens, and clips set to play in order follow one another in the export.
 */
@RunWith(RobolectricTestRunner.class)
public class DissolveRulesTest extends JobTestBase {

    @Test
    public void aNarrowedClipIsTrimmedBeforeTheEditorOpens() throws Exception {
        // The third argument is the clip length in seconds, as the duration checks below read
        // back: red is 3 s, so a 1.0 s to 2.0 s range is narrower than the whole clip.
        File red = video("red.mp4", "red", 3, 440);
        File blue = video("blue.mp4", "blue", 1, 0);
        tapEntry("溶图视频");
        pick(main, red, blue);
        DissolveActivity trim = next(main, DissolveActivity.class);

        // the first clip's player is ready, and the range is dragged to 1.0 s - 2.0 s
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getDuration() {
                return 3000;
            }
        };
        VideoView videoView = trim.findViewById(R.id.video_loader);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        ((RangeSeekBar) trim.findViewById(R.id.rangeSeekBar)).setValue(1000, 2000);

        trim.findViewById(R.id.rightText).performClick();
        // Trimming happens before the editor intent is started, so the test polls until an intent
        // appears instead of reading it at once.
        waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        DissolveData data = (DissolveData) shadowOf(trim).peekNextStartedActivity()
                .getSerializableExtra(DissolveEditActivity2.class.getSimpleName());
        AV first = data.avs.get(0);
        assertTrue(first.getVideoPath().endsWith("trim_red.mp4"));
        // 2000 ms minus 1000 ms gives the expected 1.0 s, with 0.15 s of tolerance.
        assertEquals(1.0, duration(new File(first.getVideoPath())), 0.15);
        assertEquals("the untouched clip is passed as it is", blue.getPath(), data.avs.get(1).getVideoPath());
        // The order setting was never opened, so the clips are still set to play at the same time.
        assertFalse(data.playInOrder);
    }

    @Test
    public void clipsSetToPlayInOrderFollowOneAnother() throws Exception {
        File red = video("red.mp4", "red", 2, 440);
        File blue = video("blue.mp4", "blue", 1, 0);
        tapEntry("溶图视频");
        pick(main, red, blue);
        DissolveActivity trim = next(main, DissolveActivity.class);
        trim.findViewById(R.id.rightText).performClick();
        DissolveEditActivity2 editor = next(trim, DissolveEditActivity2.class);

        editor.findViewById(R.id.menuOrder).performClick();
        ViewPager pages = editor.findViewById(R.id.orderSettingView).findViewById(R.id.viewPager);
        // Page 0 is the play-in-order choice, so confirming without swiping selects it.
        assertEquals("playing in order is the first page", 0, pages.getCurrentItem());
        editor.findViewById(R.id.orderSettingView).findViewById(R.id.confirmText).performClick();

        editor.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(editor);
        // Played in order, the 2 s red clip and the 1 s blue clip give 3.0 s, where playing them
        // at once gives 2.0 s.
        assertEquals(3.0, duration(output), 0.2);
    }
}
