package com.dalmeren.subtitles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.subviews.SettingEffectFragment;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;
import com.dalmeren.util.ResUtils;
import com.jaygoo.widget.RangeSeekBar;
import com.valnero.animation.widget.DrawPadViewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.animation.effect.CaptionDrawable;
import app.animation.fade.FadeAnimation;

/**
 * The video caption job: a video picked from the launcher is trimmed, its speech turned into
 * captions by the API server, the captions edited and styled, and the video exported with them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCaptionJobTest extends JobTestBase {

    @Test
    public void aTrimmedVideoGetsItsSpeechAsCaptionsAndIsExported() throws Exception {
        // Tone 440 gives the clip speech-like audio for recognition. The silent test below passes
        // 0.
        VideoTrimActivity trim = openTrim("视频加字幕", video("speech.mp4", "blue", 6.5, 440));
        // the range is dragged to 1 s - 6.5 s
        ((RangeSeekBar) trim.findViewById(R.id.rangeSeekBar)).setValue(1000, 6500);
        trim.findViewById(R.id.rightText).performClick();

        // The request is kept so the converter's result can be handed back to it.
        waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        Intent request = shadowOf(trim).peekNextStartedActivity();
        AudioConvertTextActivity convert = next(trim, AudioConvertTextActivity.class);
        waitFor(convert::isFinishing, 500);
        // Robolectric does not route results between activities by itself, so each result is
        // handed back to its requester by hand.
        shadowOf(trim).receiveResult(request, shadowOf(convert).getResultCode(), shadowOf(convert).getResultIntent());

        VideoSubtitleEditActivity edit = next(trim, VideoSubtitleEditActivity.class);
        AV av = (AV) edit.getIntent().getSerializableExtra("av");
        // 5500 ms in 4 s sentences gives two captions, 0 to 4000 and 4000 to the end.
        assertEquals("a caption for each 4 s sentence", 2, av.getSubtitles().size());
        assertEquals("the trimmed length to the millisecond", 5500, av.getDuration(), 100);
        // the preview starts 300 ms after the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // the captions screen: the first caption tapped on the time line and its text rewritten
        playable(new File(av.getVideoPath()));
        edit.findViewById(R.id.menuText).performClick();
        Intent captionsRequest = shadowOf(edit).peekNextStartedActivity();
        SubtitleEditActivity captions = next(edit, SubtitleEditActivity.class);
        waitFor(() -> ((SeekBar) captions.findViewById(R.id.seekBar)).getMax() > 0);
        // the time line draws a caption starting at 0 s 120 dp from its top, from 45 dp on the left
        tap(captions.findViewById(R.id.textEditView), DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(120));
        Intent textRequest = shadowOf(captions).peekNextStartedActivity();
        TextEditActivity2 text = next(captions, TextEditActivity2.class);
        ((EditText) text.findViewById(R.id.textEdit)).setText("字幕改好了");
        text.findViewById(R.id.rightText).performClick();
        // Both edited results are passed back by hand, the text to the captions screen and the
        // captions to the editor.
        shadowOf(captions).receiveResult(textRequest, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        captions.findViewById(R.id.rightText).performClick();
        shadowOf(edit).receiveResult(captionsRequest, shadowOf(captions).getResultCode(), shadowOf(captions).getResultIntent());
        // The editor restarts its preview 300 ms after the captions return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // a caption effect chosen in the effect picker: fading in and out
        edit.findViewById(R.id.menuEffect).performClick();
        ViewPager pages = edit.findViewById(R.id.effectViewPager);
        waitFor(() -> pages.getChildCount() > 0);
        // The effect page is found among the pager's children, since its position is not fixed.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof SettingEffectFragment) {
                GridView grid = pages.getChildAt(i).findViewById(R.id.gridView);
                // Item 2 of the effect grid is the fade that the drawable check below expects.
                grid.performItemClick(null, 2, 2);
            }
        }

        // saved at 720 and handed to the preview
        edit.findViewById(R.id.rightText).performClick();
        Dialog resolution = ShadowDialog.getLatestDialog();
        // A resolution has to be chosen before saving.
        resolution.findViewById(R.id.button_720).performClick();
        resolution.findViewById(R.id.saveText).performClick();
        File output = awaitPreview(edit);
        assertEquals("video,audio", streams(output));
        assertEquals("the trimmed 5.5 s", 5.5, duration(output), 0.3);
        assertArrayEquals("720 on the short side", new int[]{960, 720}, size(output));

        // the export's captions: the edited text, faded in by the chosen effect of the caption library
        DrawPadViewPlayer player = edit.findViewById(R.id.drawpadview_player);
        CaptionDrawable captionsDrawn = player.mCaptionStyleCompose;
        assertTrue(captionsDrawn instanceof FadeAnimation);
        assertEquals("字幕改好了", captionsDrawn.getLineInfos().get(0).getStr());
        // The second caption still starts where recognition put it, at 4000 ms.
        assertEquals(4000, captionsDrawn.getLineInfos().get(1).getBeginTime());
        // At 50 ms the fade has made no pixel more than half opaque. By 2 s, more than 100 pixels
        // are.
        assertEquals(0, opaquePixels(player, 50_000));
        assertTrue(opaquePixels(player, 2_000_000) > 100);
    }

    @Test
    public void aSilentVideoOpensInTheEditorAtItsOwnLength() throws Exception {
        // A tone of 0 gives a clip without audio.
        VideoTrimActivity trim = openTrim("视频加字幕", video("silent.mp4", "blue", 3, 0));
        // edited without speech recognition
        trim.findViewById(R.id.rightText2).performClick();
        waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        VideoSubtitleEditActivity edit = next(trim, VideoSubtitleEditActivity.class);
        assertEquals(3000, ((AV) edit.getIntent().getSerializableExtra("av")).getDuration(), 100);
    }

    /** The editor's option lists: each icon they name, and each picture they hand on by name, is a drawable. */
    @Test
    public void everyIconAndPictureTheOptionListsNameIsADrawable() {
        // The lists are filled on first load, so they must be loaded before they are read.
        new EditorDataLoader().loadAllIfNeeded();
        List<String> names = new ArrayList<>();
        for (List<SettingItem> list : List.of(AppData.karaokePresets, AppData.languages, AppData.textStyles, AppData.fancyTextStyles,
                AppData.fontSizes, AppData.titleStyles, AppData.voiceOptions, AppData.rotations, AppData.textColors, AppData.maskColors,
                AppData.effects, AppData.meltImages, AppData.musicNotes, AppData.templates, AppData.motions, AppData.threeDMotions)) {
            list.forEach(item -> names.add(item.getName()));
        }
        // the pictures decoded by name: blend pictures, notes beside the captions, title and motion backgrounds
        for (List<SettingItem> list : List.of(AppData.meltImages, AppData.musicNotes, AppData.templates, AppData.motions, AppData.threeDMotions)) {
            list.forEach(item -> names.add(item.getValue()));
        }
        for (String name : names) {
            // Empty names are skipped. A drawable id of 0 means no drawable has that name.
            if (!name.isEmpty()) {
                assertNotEquals(name, 0, ResUtils.getDrawableId(name));
            }
        }
    }

    /** How many pixels the export's caption layer covers at this time. */
    private static int opaquePixels(DrawPadViewPlayer player, long timeUs) {
        // The frame has the export's 960 x 720 size, so the caption layer is laid out as in the
        // export.
        Bitmap frame = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
        player.mCaptionStyleCompose.initAnimation();
        player.mCanvasComposeRunnable.onDrawCanvas(null, new Canvas(frame), timeUs);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int opaque = 0;
        for (int pixel : pixels) {
            // Only pixels more than half opaque are counted, so faint edges of a fade do not
            // count.
            if (Color.alpha(pixel) > 128) {
                opaque++;
            }
        }
        return opaque;
    }

    /** A short tap at this point of the view. */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down by 50 ms, well inside the long-press timeout, so the view takes it as a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
