package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The timing edits of the captions screen, made on its time line (one second is 60 dp, a caption's
 * bar is centred 120 dp + 60 dp a second from the top): a caption added inside another splits its
 * time, merging joins a caption to the one before, a dragged caption keeps its length and never
 * overlaps its neighbours; an empty caption text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionTimingRulesTest extends JobTestBase {

    private SubtitleEditActivity captions;
    private View timeline;

    /**
     * Three 2 s captions cover the 6 s tone with no gaps, so each edit's effect on its neighbours
     * shows in the result.
     */
    @Before
    public void openCaptions() throws Exception {
        AV av = new AV();
        av.setAudioPath(tone("song.m4a", 440, 6).getPath());
        av.setDuration(6000);
        av.setSubtitles(new ArrayList<>(List.of(caption("第一句", 0, 2000), caption("第二句", 2000, 4000), caption("第三句", 4000, 6000))));
        // A bare activity hosts the launch, so the captions screen's result can be read from it.
        Activity host = start(Activity.class, null);
        SubtitleEditActivity.launch(host, av, 1);
        captions = next(host, SubtitleEditActivity.class);
        // The screen is only ready once its seek bar has a maximum above zero.
        waitFor(() -> ((SeekBar) captions.findViewById(R.id.seekBar)).getMax() > 0);
        timeline = captions.findViewById(R.id.textEditView);
    }

    @Test
    public void aCaptionAddedInsideAnotherSplitsItsTime() {
        // 2.2 s is 200 ms past the 2000 boundary, which counts as too close to an existing
        // caption.
        scroll(2.2f);
        tapAdd();
        assertEquals("距离现有字幕太近了", ShadowToast.getTextOfLatestToast());

        // Scrolling adds up: 2.2 + 0.8 puts the play position at 3.0 s, inside the second caption
        // (2000 to 4000). That caption keeps 2000 to 3000, and the new one takes 3000 to 4000.
        scroll(0.8f);
        tapAdd();
        DialogFragment dialog = (DialogFragment) captions.getSupportFragmentManager().findFragmentByTag("TextEditDialog");
        ((EditText) dialog.getView().findViewById(R.id.textEdit)).setText("插一句");
        dialog.getView().findViewById(R.id.confirmText).performClick();

        assertEquals("第一句 0-2000, 第二句 2000-3000, 插一句 3000-4000, 第三句 4000-6000", result());
    }

    @Test
    public void mergingJoinsACaptionToTheOneBefore() {
        // the merge mark, drawn between the second and the third caption right of their bars
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        // The time line is drawn once first, so the merge mark is in place for the tap.
        tap(widthPx() - DisplayUtils.dpToPx(80) + 30, DisplayUtils.dpToPx(300));
        // Confirming keeps both texts, one per line, over the span from the second caption's start
        // to the third's end.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();

        assertEquals("第一句 0-2000, 第二句\n第三句 2000-6000", result());
    }

    @Test
    public void aDraggedCaptionKeepsItsLengthAndNeverOverlaps() {
        // the first caption held, then dragged 2.5 s later, over the second one
        float x = DisplayUtils.dpToPx(60);
        float y = DisplayUtils.dpToPx(120);
        // The hold must outlast the long-press timeout to pick the caption up.
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        y += DisplayUtils.dpToPx(20);
        // The first 20 dp move starts the drag. The next 150 dp is 2.5 s at 60 dp a second.
        touch(MotionEvent.ACTION_MOVE, x, y);
        y += DisplayUtils.dpToPx(150);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);

        assertEquals("第二句 2000-2500, 第一句 2500-4000, 第三句 4000-6000", result());
    }

    @Test
    public void anEmptyCaptionTextIsRefused() {
        // A caption starting at 0 s is drawn 120 dp from the top, so 60 dp in hits the first
        // caption's bar.
        tap(DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(120));
        TextEditActivity2 text = next(captions, TextEditActivity2.class);
        ((EditText) text.findViewById(R.id.textEdit)).setText("  ");
        text.findViewById(R.id.rightText).performClick();
        assertEquals("字幕内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        // No result intent means nothing was handed back to the captions screen.
        assertNull(shadowOf(text).getResultIntent());

        // The toast is cleared, so the next check cannot pass on the toast shown above.
        ShadowToast.reset();
        // 3 s is inside the second caption, far enough from any boundary for the add dialog to
        // open.
        scroll(3f);
        tapAdd();
        DialogFragment dialog = (DialogFragment) captions.getSupportFragmentManager().findFragmentByTag("TextEditDialog");
        // The text is left empty on purpose.
        dialog.getView().findViewById(R.id.confirmText).performClick();
        assertEquals("字幕内容不能为空", ShadowToast.getTextOfLatestToast());
        Dialog shown = dialog.getDialog();
        assertEquals("the dialog stays", true, shown.isShowing());
        assertEquals("第一句 0-2000, 第二句 2000-4000, 第三句 4000-6000", result());
    }

    private static Subtitle caption(String text, long startMs, long endMs) {
        Subtitle subtitle = new Subtitle();
        subtitle.setText(text);
        subtitle.setStartTimeMs(startMs);
        subtitle.setEndTimeMs(endMs);
        return subtitle;
    }

    /** The captions handed back by 下一步, as "text start-end". */
    private String result() {
        // Tapping 下一步 finishes the screen and sets the result that is read below.
        captions.findViewById(R.id.rightText).performClick();
        AV av = (AV) shadowOf(captions).getResultIntent().getSerializableExtra("av");
        StringBuilder out = new StringBuilder();
        for (Subtitle subtitle : av.getSubtitles()) {
            out.append(out.length() > 0 ? ", " : "").append(subtitle.getText()).append(' ')
                    .append(subtitle.getStartTimeMs()).append('-').append(subtitle.getEndTimeMs());
        }
        return out.toString();
    }

    /** Drags the time line up by this many seconds, left of the caption bars. */
    private void scroll(float seconds) {
        // 10 dp from the left is clear of the caption bars, so the drag scrolls instead of picking
        // up a caption.
        float x = DisplayUtils.dpToPx(10);
        float y = DisplayUtils.dpToPx(450);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The first 20 dp move starts the drag. Only the move after it is the measured 60 dp a
        // second.
        y -= DisplayUtils.dpToPx(20);
        touch(MotionEvent.ACTION_MOVE, x, y);
        y -= seconds * DisplayUtils.dpToPx(60);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the add mark at the top right of the time line, at the play position. */
    private void tapAdd() {
        // Row 120 dp is the play position. The add mark sits 59 dp in from the right edge.
        tap(widthPx() - DisplayUtils.dpToPx(59), DisplayUtils.dpToPx(120));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // taps closer than 500 ms are taken as one
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Runs what the tap posted to the main thread before the next step reads its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // Every event has down and event time 0. Only the sleep in tap tells two taps apart.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int widthPx() {
        return captions.getResources().getDisplayMetrics().widthPixels;
    }
}
