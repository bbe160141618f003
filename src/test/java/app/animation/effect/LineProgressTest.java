package app.animation.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnero.animation.data.LineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How far a line's animation has got at a given time, and which line is current.
 */
@RunWith(RobolectricTestRunner.class)
public class LineProgressTest {

    private static LineInfo line(long begin, long duration) {
        LineInfo line = new LineInfo();
        line.setBeginTime(begin);
        line.setDuration(duration);
        return line;
    }

    @Test
    public void lineAnimatorProgressIsLinearCappedAndSnapsAtTheEnd() {
        LineAnimator animator = new LineAnimator(new ArrayList<LineInfo>());
        // Before the line begins, progress is 0.
        assertEquals(0f, animator.progress(900, 1000, 2000), 0f);
        // a 2000 ms line animates over maxDuration (700 ms): 350 ms in is half way
        assertEquals(0.5f, animator.progress(1350, 1000, 2000), 1e-4f);
        // a short line uses its own length
        assertEquals(0.25f, animator.progress(1100, 1000, 400), 1e-4f);
        // the last 39 ms already count as finished
        assertEquals(1f, animator.progress(1000 + 700 - 39, 1000, 2000), 0f);
        // With 40 ms left, progress is still below 1, so the snap covers less than 40 ms.
        assertTrue(animator.progress(1000 + 700 - 40, 1000, 2000) < 1f);
    }

    @Test
    public void currentLineIsTheLastOneBegun() {
        LineAnimator animator = new LineAnimator(new ArrayList<LineInfo>());
        // The lines are set directly, past the constructor's empty list.
        animator.lines = new ArrayList<>(Arrays.asList(line(0, 1000), line(1000, 1000), line(2500, 1000)));
        // Before the first line there is no current line.
        assertEquals(-1, animator.findLineIndex(-1));
        assertEquals(0, animator.findLineIndex(999));
        assertEquals(1, animator.findLineIndex(1000));
        // a gap between lines keeps the earlier line current
        assertEquals(1, animator.findLineIndex(2499));
        assertEquals(2, animator.findLineIndex(9999));
    }

    @Test
    public void captionLayoutProgressEasesInAndOutWithinItsTime() {
        // The layout runs from 1000 to 2000 ms, both ends included.
        CaptionLayout layout = new CaptionLayout(1000, 2000, false, 1, 1);
        assertEquals(0f, layout.getProgress(500), 0f);
        // At a quarter of the way, the ease gives 2 × 0.25² = 0.125. The curve is symmetric, so
        // three quarters gives 0.875.
        assertEquals(0.125f, layout.getProgress(1250), 1e-4f);
        assertEquals(0.5f, layout.getProgress(1500), 1e-4f);
        assertEquals(0.875f, layout.getProgress(1750), 1e-4f);
        // 39 ms before the end already counts as finished, as with LineAnimator.
        assertEquals(1f, layout.getProgress(1961), 0f);
        assertFalse(layout.isRunning(999));
        assertTrue(layout.isRunning(2000));
        assertFalse(layout.isRunning(2001));
    }
}
