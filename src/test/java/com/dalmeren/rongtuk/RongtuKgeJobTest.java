/*
 * Checks the two export paths of the blend karaoke screen end to end. In the first, a video is
 * picked and kept whole on the trim screen, then given a blend picture and exported. In the
 * second, a picture background is picked and a song is taken from another video on the music
 * screen, then exported. Each export goes through the same finish, 720 and save dialog steps, and
 * awaitPreview yields the file. That file is checked for 720x1280 size, video and audio streams, a
 * length near 2 s and a loudness above -40.
 */
package com.dalmeren.rongtuk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmeren.common.FileManager;
import com.dalmeren.dissolvekge.view.ImageSettingView;
import com.dalmeren.dissolvekge.view.RongtuSettingView;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.RongtuKGeDrawPadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The image-blend karaoke job: a video picked and trimmed on the karaoke screen gets a blend
 * picture and is exported at the chosen width with its sound; or a picked picture is exported over
 * a song chosen on the music screen, for the song's length.
 */
@RunWith(RobolectricTestRunner.class)
public class RongtuKgeJobTest extends JobTestBase {

    @Test
    public void aPickedVideoIsBlendedWithAPictureAndExported() throws Exception {
        // The song clip is made with 2 as its third argument; the export is later expected to last
        // about 2.0 s.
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
        // The prepared callback is fired by hand with that player; only then does the next button
        // show the label checked below.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertEquals("下一步", ((TextView) trim.findViewById(R.id.rightText2)).getText().toString());
        trim.findViewById(R.id.rightText2).performClick();
        // Tapping next returns to the karaoke screen; the test waits for the trim screen to finish
        // before using that screen again.
        waitFor(trim::isFinishing);

        karaoke.findViewById(R.id.rongtu_button).performClick();
        GridView pictures = panel(karaoke, RongtuSettingView.class).findViewById(R.id.gridView);
        // Item 1 is chosen as the blend picture, then confirmed on the same panel.
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        panel(karaoke, RongtuSettingView.class).findViewById(R.id.confirmText).performClick();

        karaoke.findViewById(R.id.finish).performClick();
        // Each tap acts on the latest dialog: first the 720 width, then save on the dialog that
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_720).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        File output = awaitPreview(karaoke);
        // the blend is drawn by the GPU, whose stand-in leaves frames blank: its pixels are not looked at
        assertArrayEquals("720 wide, in the pad's 9:16 shape", new int[]{720, 1280}, size(output));
        assertEquals("video,audio", streams(output));
        // A 0.2 s tolerance is allowed around the 2 s trimmed length.
        assertEquals(2.0, duration(output), 0.2);
        assertTrue("the video's sound is kept", loudness(output) > -40);
    }

    @Test
    public void aPictureIsExportedOverAChosenSong() throws Exception {
        File picture = new File(FileManager.get().getTempRoot(), "stage.png");
        // ffmpeg writes one yellow 480x360 frame as a PNG to serve as the picked picture.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=yellow:s=480x360", "-frames:v", "1", picture.getPath());
        File holiday = video("holiday.mp4", "red", 2, 523);

        tapEntry("融图K歌");
        RongtuKgeActivity karaoke = next(main, RongtuKgeActivity.class);
        karaoke.findViewById(R.id.img_button).performClick();
        GridView backgrounds = panel(karaoke, ImageSettingView.class).findViewById(R.id.gridView);
        // Child 1 is tapped next, so the grid must hold more than one child first.
        waitFor(() -> backgrounds.getChildCount() > 1);
        // Tapping the image of item 1 opens the picker that the picture is handed to.
        backgrounds.getChildAt(1).findViewById(R.id.imageView).performClick();
        pick(karaoke, picture);

        // the song is the sound taken from a video on the music screen
        karaoke.findViewById(R.id.music_button).performClick();
        panel(karaoke, SettingMusicView.class).findViewById(R.id.changeMusicText).performClick();
        MusicSelectActivity select = next(karaoke, MusicSelectActivity.class);
        ((ViewPager) select.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((ViewPager) select.findViewById(R.id.viewPager2)).setCurrentItem(1);
        select.findViewById(R.id.extractBtn).performClick();
        pick(select, holiday);
        // The list of extracted songs is found through the extract button's parent, beside that
        // button.
        ListView list = ((View) select.findViewById(R.id.extractBtn).getParent()).findViewById(R.id.listView);
        // Exactly one entry is expected: the sound taken from the holiday clip.
        waitFor(() -> list.getChildCount() == 1);
        // The extracted file is named after the clip with an mp3 extension and is described as
        // audio/mpeg.
        describe(new File(FileManager.get().getMusicExtractPath(), "holiday.mp3"), MediaFormat.MIMETYPE_AUDIO_MPEG);
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clip_music_use_btn).performClick();
        // Using the clipped music closes the music screen; the pad's audio path is then polled
        // until it is set.
        waitFor(select::isFinishing);
        RongtuKGeDrawPadView pad = karaoke.findViewById(R.id.rongtu_draw_pad_view);
        waitFor(() -> !pad.mAudioPath.isEmpty(), 100);

        karaoke.findViewById(R.id.finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_720).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        File output = awaitPreview(karaoke);
        assertArrayEquals(new int[]{720, 1280}, size(output));
        assertEquals("video,audio", streams(output));
        // The holiday clip was made with 2 as its third argument, and the export is expected to
        // follow the song, near 2.0 s.
        assertEquals("as long as the song", 2.0, duration(output), 0.2);
        assertTrue("the song is heard", loudness(output) > -40);
    }

    /** The setting panel of this type that the screen keeps beside its tool bar. */
    private static <T extends View> T panel(RongtuKgeActivity karaoke, Class<T> type) {
        // Only the direct children of the root view are searched, and the first one of the asked
        // type is returned.
        ViewGroup root = karaoke.findViewById(R.id.root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        // No child of that type fails the test here, rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
