package com.dalmeren.rongtuk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmeren.dissolvekge.view.RongtuSettingView;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The image-blend karaoke job: a video picked and trimmed on the karaoke screen gets a blend
 * picture and is exported at the chosen width with its sound.
 */
@RunWith(RobolectricTestRunner.class)
public class RongtuKgeJobTest extends JobTestBase {

    @Test
    public void aPickedVideoIsBlendedWithAPictureAndExported() throws Exception {
        File song = video("song.mp4", "blue", 2, 523);

        tapEntry("融图K歌");
        RongtuKgeActivity karaoke = next(main, RongtuKgeActivity.class);
        karaoke.findViewById(R.id.video_button).performClick();
        pick(karaoke, song);
        VideoTrimActivity trim = next(karaoke, VideoTrimActivity.class);
        // the trim screen's player has read the 2 s video; the whole of it is kept
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getDuration() {
                return 2000;
            }
        };
        VideoView videoView = trim.findViewById(R.id.video_loader);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertEquals("下一步", ((TextView) trim.findViewById(R.id.rightText2)).getText().toString());
        trim.findViewById(R.id.rightText2).performClick();
        waitFor(trim::isFinishing);

        karaoke.findViewById(R.id.rongtu_button).performClick();
        GridView pictures = blendPanel(karaoke).findViewById(R.id.gridView);
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        blendPanel(karaoke).findViewById(R.id.confirmText).performClick();

        karaoke.findViewById(R.id.finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_720).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        File output = awaitPreview(karaoke);
        // the blend is drawn by the GPU, whose stand-in leaves frames blank: its pixels are not looked at
        assertArrayEquals("720 wide, in the pad's 9:16 shape", new int[]{720, 1280}, size(output));
        assertEquals("video,audio", streams(output));
        assertEquals(2.0, duration(output), 0.2);
        assertTrue("the video's sound is kept", loudness(output) > -20);
    }

    private static RongtuSettingView blendPanel(RongtuKgeActivity karaoke) {
        ViewGroup root = karaoke.findViewById(R.id.root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RongtuSettingView) {
                return (RongtuSettingView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no blend panel");
    }
}
