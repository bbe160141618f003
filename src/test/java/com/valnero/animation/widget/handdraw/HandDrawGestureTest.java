package com.valnero.animation.widget.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.valnero.animation.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Where the drawing hand is over time while a hand-drawn element appears: it follows the element's
 * strokes across the appear time, and is gone before and after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandDrawGestureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Remembers where the fingertip was put in the last frame. */
    static class TracedGesture extends HandGesture {
        Point tip;

        TracedGesture(Context context) {
            super(context, R.drawable.hand_draw_set_gesture_ico);
        }

        /**
         * Records the fingertip and draws no hand, so the frame's pixels hold only strokes.
         */
        @Override
        public void draw(Canvas canvas, int x, int y, float scale) {
            tip = new Point(x, y);
        }
    }

    private static Point tipAt(HandDrawView view, TracedGesture gesture, long timeUs) {
        // Cleared first so that a frame which puts no hand reads as null.
        gesture.tip = null;
        // a 600 px wide frame, so the view's 600-unit layout space is the frame's pixels
        view.compose(new Canvas(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888)), timeUs);
        return gesture.tip;
    }

    @Test
    public void handFollowsTheSvgStrokeDuringTheAppearTime() throws IOException {
        // three strokes, in view box units: right along y = 10, then down x = 100, then down x = 50
        File svg = folder.newFile("element.svg");
        try (FileWriter writer = new FileWriter(svg)) {
            writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 50\">"
                    + "<path d=\"M0 10 L100 10\" stroke=\"#000000\" fill=\"none\"/>"
                    + "<path d=\"M100 0 L100 50\" stroke=\"#000000\" fill=\"none\"/>"
                    + "<path d=\"M50 0 L50 50\" stroke=\"#000000\" fill=\"none\"/></svg>");
        }
        Context context = RuntimeEnvironment.getApplication();
        SvgHandDrawInfo info = new SvgHandDrawInfo();
        info.setPath(svg.getPath());
        info.setTimeRange(1000, 4000);
        info.setCenterX(300);
        info.setCenterY(300);
        info.setWidth(200);
        TracedGesture gesture = new TracedGesture(context);
        HandDrawObject element = HandDrawObject.createHandDrawObject(context, info, gesture);
        // 200 x 100 area centred on (300, 300): the view box is drawn at twice its size
        assertEquals(200f, element.getDrawArea().left, 0.01f);
        assertEquals(250f, element.getDrawArea().top, 0.01f);

        HandDrawView view = new HandDrawView(context);
        ArrayList<HandDrawObject> elements = new ArrayList<>();
        elements.add(element);
        view.setHandDrawObjects(elements, null);

        // The appear time is 2/3 of the 3 s span, capped at 0.7 s: 1.0 s to 1.7 s. The strokes
        // are 200, 100 and 100 long, so the first takes half of it. The fingertip is placed in
        // the element's area, whose top left is (200, 250).
        assertNull(tipAt(view, gesture, 900_000));
        // 0.175 s of 0.7 s is a quarter of the 400 total, so the tip is 100 along the first
        // stroke, at y = 10 x 2 = 20.
        Point first = tipAt(view, gesture, 1_175_000);
        assertEquals(100, first.x, 2);
        assertEquals(20, first.y, 2);
        // 0.4375 of 0.7 s is 250 of 400: the first stroke's 200, then 50 down the second stroke at
        // x = 100 x 2 = 200.
        Point second = tipAt(view, gesture, 1_437_500);
        assertEquals(200, second.x, 2);
        assertEquals(50, second.y, 2);
        // the first stroke, half drawn in the frame before, is drawn whole again
        Bitmap frame = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        view.compose(new Canvas(frame), 1_437_500);
        // (380, 270) is area point (180, 20), on the first stroke past the 100 reached at 1.175 s.
        assertTrue(Color.alpha(frame.getPixel(380, 270)) > 0);
        // 0.6125 of 0.7 s is 350 of 400: 50 down the third stroke at x = 50 x 2 = 100.
        Point third = tipAt(view, gesture, 1_612_500);
        assertEquals(100, third.x, 2);
        assertEquals(50, third.y, 2);
        // After 1.7 s the hand is gone, although the time range runs to 4 s.
        assertNull(tipAt(view, gesture, 2_000_000));
        assertNull(tipAt(view, gesture, 4_100_000));
    }
}
