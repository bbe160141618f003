/*
 * Tests two caption timing pieces. LineTrigger is fed player times in microseconds for a line
 * whose begin and duration are in milliseconds, and must fire start and end exactly once each.
 * CaptionLayout cuts word bitmaps into lines, places them and then draws them through a
 * WordRenderCallback; the test checks the index, count, progress and slot each word gets.
 */
package app.anim;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.animation.effect.CaptionLayout;
import app.caption.animation.flip.WordRenderCallback;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * When a line's start and end fire, and how each word of a line is handed to a word renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class WordTriggerTest {

    /**
     * Counts callbacks instead of recording them, so each assertion can check that an event fired
     * exactly once.
     */
    private static class Recorder implements LineListener {
        int starts;
        int ends;

        @Override
        public void onLineStart(LineInfo lineInfo) {
            starts++;
        }

        @Override
        public void onLineEnd() {
            ends++;
        }
    }

    /**
     * Times are in milliseconds: line(1000, 2000) runs from 1000 ms to 3000 ms.
     */
    private static LineInfo line(long begin, long duration) {
        LineInfo line = new LineInfo();
        line.setBeginTime(begin);
        line.setDuration(duration);
        return line;
    }

    @Test
    public void lineStartAndEndFireOnceEach() {
        LineInfo line = line(1000, 2000);
        Recorder recorder = new Recorder();
        LineTrigger trigger = new LineTrigger(line.getBeginTime(), line, recorder);
        // the player hands in microseconds
        trigger.update(999_000);
        // 999,000 µs is 999 ms, one millisecond before the line begins.
        assertEquals(0, recorder.starts);
        trigger.update(1_000_000);
        trigger.update(2_000_000);
        // The update at 2,000,000 falls inside the line, so start has still fired only once.
        assertEquals(1, recorder.starts);
        trigger.update(3_000_000);
        // 3,000,000 µs is exactly begin + duration, and the line is not yet over at that instant.
        assertEquals(0, recorder.ends);
        trigger.update(3_001_000);
        trigger.update(4_000_000);
        // Going on past the end does not fire end a second time.
        assertEquals(1, recorder.ends);

        // seeking straight past a line ends it without starting it
        Recorder skipped = new Recorder();
        new LineTrigger(line.getBeginTime(), line, skipped).update(5_000_000);
        assertEquals(0, skipped.starts);
        assertEquals(1, skipped.ends);
    }

    @Test
    public void eachWordReachesTheRendererInOrderSideBySide() {
        // Shown from 0 to 1000, with one line allowed.
        CaptionLayout layout = new CaptionLayout(0, 1000, false, 1, 1);
        layout.setText("abcd");
        layout.setCaptionOptions(new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, 0));
        ArrayList<Bitmap> words = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four blank 40 x 50 bitmaps stand for the four characters of "abcd".
            words.add(Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888));
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Lines are cut first and then placed on the canvas; drawing relies on the placed
        // positions.
        ArrayList<CaptionLayout.CaptionLine> lines = layout.cut2MultiLines(canvas, words);
        layout.relocateLines(canvas, lines);

        final ArrayList<Integer> indexes = new ArrayList<>();
        final ArrayList<RectF> slots = new ArrayList<>();
        // A one-element array lets the anonymous callback store a value the test reads afterwards.
        final float[] progress = new float[1];
        RectF bounds = layout.drawBitmapLines(canvas, lines, words.size(), 500_000, new WordRenderCallback() {
            @Override
            public void render(Canvas c, float p, int index, int charCount, Bitmap word, RectF rect) {
                indexes.add(index);
                slots.add(rect);
                progress[0] = p;
                // charCount is the number of words, not the index of the current one.
                assertEquals(4, charCount);
            }
        });

        assertEquals("[0, 1, 2, 3]", indexes.toString());
        // half way through the line, eased
        assertEquals(0.5f, progress[0], 1e-4f);
        // four 40 px words centred on the 720 px canvas
        assertEquals(new RectF(280, 615, 440, 665), bounds);
        // Slots follow one another with no gap: slot 2, for example, runs from 360 to 400.
        for (int i = 0; i < 4; i++) {
            assertEquals(280 + 40 * i, slots.get(i).left, 1e-3f);
            assertEquals(320 + 40 * i, slots.get(i).right, 1e-3f);
        }
    }
}
