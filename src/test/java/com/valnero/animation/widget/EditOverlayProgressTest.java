package com.valnero.animation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.valnero.animation.data.IndicatorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay items of the video-captions screen over play time: the indicator lights count down
 * to the lyrics, the progress bar's slider follows the play position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditOverlayProgressTest {

    /** Keeps where each bitmap was drawn, as the preview frame would show it. */
    static class RecordingCanvas extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<RectF> places = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }

        /**
         * Only this drawBitmap overload is recorded, and nothing reaches the backing bitmap, so
         * draws through other overloads never show up in placesOf.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            bitmaps.add(bitmap);
            places.add(new RectF(dst));
        }

        List<RectF> placesOf(Bitmap bitmap) {
            List<RectF> found = new ArrayList<>();
            for (int i = 0; i < bitmaps.size(); i++) {
                // Compared by identity: only draws of the very Bitmap object passed in count.
                if (bitmaps.get(i) == bitmap) {
                    found.add(places.get(i));
                }
            }
            return found;
        }
    }

    /**
     * The second argument stays 10 s in every call of these tests.
     */
    private static List<RectF> drawAt(LogoView view, long timeUs, Bitmap bitmap) {
        view.setTimeUs(timeUs, 10_000_000);
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        return canvas.placesOf(bitmap);
    }

    @Test
    public void indicatorLightsGoOutOneByOneFromTheRight() {
        Context context = RuntimeEnvironment.getApplication();
        LogoView view = new LogoView(context);
        Bitmap light = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // 3 lights from 1 s to 4 s: one goes out each second
        assertTrue(view.addIndicator(light, 3, 5, 1_000_000, 4_000_000));
        // A second indicator is refused while one is set.
        assertFalse(view.addIndicator(light, 2, 5, 0, 1_000_000));

        assertEquals(0, drawAt(view, 500_000, light).size());
        List<RectF> three = drawAt(view, 1_000_000, light);
        assertEquals(3, three.size());
        assertTrue(three.get(0).left < three.get(1).left && three.get(1).left < three.get(2).left);
        // Still 3 just before 2 s, so a light goes out exactly at each whole second after the
        // start.
        assertEquals(3, drawAt(view, 1_999_000, light).size());
        List<RectF> two = drawAt(view, 2_000_000, light);
        assertEquals(2, two.size());
        // The leftmost light keeps its place, so the one that went out is the rightmost.
        assertEquals(three.get(0), two.get(0));
        assertEquals(1, drawAt(view, 3_500_000, light).size());
        // At the end time, 4 s, no light is left.
        assertEquals(0, drawAt(view, 4_000_000, light).size());

        // Until touched the row stays centred; once the user has touched the overlay, an edit
        // from the panel keeps the row's place and light size and widens it for 4 lights.
        IndicatorInfo info = view.getIndicatorInfo();
        // Centred: 360 is half of the 720 px width that RecordingCanvas draws into.
        assertEquals(360f, info.getDrawArea().centerX(), 0.01f);
        // A touch at (5, 5) counts as touched; it need not hit the row.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        RectF before = new RectF(info.getDrawArea());
        info.onChange(light, 4, 5, 0, 4_000_000);
        // The edited indicator spans 0 s to 4 s, so at 0 s all 4 lights are lit.
        List<RectF> four = drawAt(view, 0, light);
        assertEquals(4, four.size());
        assertEquals(before.left, four.get(0).left, 0.01f);
        assertEquals(before.height(), four.get(3).height(), 0.01f);
        assertTrue(info.getDrawArea().width() > before.width());
    }

    @Test
    public void progressBarSliderFollowsThePlayPosition() {
        Context context = RuntimeEnvironment.getApplication();
        LogoView view = new LogoView(context);
        assertEquals(1, view.getEditInfos().size());
        // 12 adds no edit item, as the next check shows; 1 adds the bar that is read back at index
        // 1.
        view.addProgressBar(context, 12);
        assertEquals(1, view.getEditInfos().size());
        view.addProgressBar(context, 1);

        RecordingCanvas start = new RecordingCanvas();
        view.setTimeUs(0, 10_000_000);
        view.onDraw(start);
        RecordingCanvas half = new RecordingCanvas();
        view.setTimeUs(5_000_000, 10_000_000);
        view.onDraw(half);
        RecordingCanvas past = new RecordingCanvas();
        // 12 s is past the 10 s total, so the slider must stay at the bar's right end.
        view.setTimeUs(12_000_000, 10_000_000);
        view.onDraw(past);

        // one slider icon per frame; it starts at the bar's left end, is in the middle at half
        // time and stops at the right end
        assertEquals(1, half.bitmaps.size());
        RectF bar = view.getEditInfos().get(1).getDrawArea();
        // One bitmap per frame, so places.get(0) is the slider.
        assertEquals(bar.left, start.places.get(0).left, 0.5f);
        assertEquals(bar.centerX(), half.places.get(0).centerX(), 0.5f);
        assertEquals(bar.right, past.places.get(0).right, 0.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHiddenTimerCannotBePickedUp() {
        LogoView view = new LogoView(RuntimeEnvironment.getApplication());
        view.showTimer(true);
        view.onDraw(new RecordingCanvas());
        RectF timer = new RectF(view.getEditInfos().get(0).getDrawArea());
        view.showTimer(false);

        // The area was taken while the timer was shown; once hidden, a touch at its centre must
        // pick nothing and leave mActiveIndex at -1.
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, timer.centerX(), timer.centerY(), 0)));
        assertEquals(-1, view.mActiveIndex);
    }
}
