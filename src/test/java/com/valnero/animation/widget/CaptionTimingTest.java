/*
 * Checks which title captions are live on the caption preview at chosen play times, and how a
 * fading title's alpha drops. Each test builds the animated title style from LineInfo entries,
 * attaches it to a DrawView, and draws at a time onto a canvas that records the alpha of each
 * caption bitmap. shownAt judges visibility from the style's drawables after onDraw, not from
 * pixels, so the time must be set before each draw, as drawAt does.
 */
package com.valnero.animation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.anim.TextBitmapBuilder;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionTextLayer;

import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.captions.titleAnimation.disappear.DisappearAnimator;
import com.valnero.animation.data.LineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Which title is on the preview at a given play time, and how a title leaves: the preview layer
 * (DrawView) runs the title style's triggers and draws its live captions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptionTimingTest {

    /**
     * The two gravity flags are ORed so the title is centred on both axes; the two zeros passed
     * next to it in CaptionOptions are left at zero.
     */
    private static final int CENTER = CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER;

    /** Keeps the alpha of each caption bitmap drawn (the edit icons left out). */
    static class AlphaCanvas extends Canvas {
        /**
         * One alpha is recorded per caption bitmap drawn, in drawing order; tests read the first
         * entry as the title's alpha.
         */
        final List<Integer> alphas = new ArrayList<>();
        /**
         * Holds the view's edit, rotate and delete icons so that drawing them adds no alpha.
         */
        final List<Bitmap> skip = new ArrayList<>();

        AlphaCanvas() {
            super(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }

        /**
         * Only this drawBitmap overload is overridden, and it does not call super, so bitmaps
         * drawn through it are recorded but not painted.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            if (!skip.contains(bitmap)) {
                // A draw without a Paint counts as fully opaque, 255.
                alphas.add(paint == null ? 255 : paint.getAlpha());
            }
        }
    }

    /**
     * Both the id and the shown text are the given string, and times are in milliseconds. For
     * example, line("first", 500, 1500) covers 500 to 2000 ms.
     */
    private static LineInfo line(String text, long beginMs, long durationMs) {
        LineInfo info = new LineInfo();
        info.setId(text);
        info.setStr(text);
        info.setTextSize(50);
        info.setTextColor("#FFFFFF");
        info.setBeginTime(beginMs);
        info.setDuration(durationMs);
        return info;
    }

    private static DrawView preview(ArrayList<LineInfo> lines) {
        CaptionDrawable style = CaptionAnimationStyles.getCaptionStyle(CaptionAnimationStyles.STYLE_ANIMATION_TITLE,
                new CaptionOptions(CENTER, 0, 0), lines, false);
        style.initAnimation();
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        view.setTitleStyle(style);
        return view;
    }

    private static AlphaCanvas drawAt(DrawView view, long timeMs) {
        // The view takes microseconds, so the milliseconds are multiplied by 1000; 3500 ms becomes
        // 3,500,000 µs.
        view.setCurrentUs(timeMs * 1000);
        AlphaCanvas canvas = new AlphaCanvas();
        canvas.skip.add(view.mEditIcon);
        canvas.skip.add(view.mRotateIcon);
        canvas.skip.add(view.mDeleteIcon);
        view.onDraw(canvas);
        return canvas;
    }

    private static List<String> shownAt(DrawView view, long timeMs) {
        drawAt(view, timeMs);
        List<String> shown = new ArrayList<>();
        // Null entries are skipped. Each remaining one is cast to CaptionTextLayer to read the
        // text of its line.
        for (TextBitmapBuilder drawable : view.getTitleStyle().getAllDrawables()) {
            if (drawable != null) {
                shown.add(((CaptionTextLayer) drawable).lineInfo.getStr());
            }
        }
        return shown;
    }

    @Test
    public void eachTitleIsShownOnlyWithinItsTime() {
        ArrayList<LineInfo> lines = new ArrayList<>();
        lines.add(line("first", 500, 1500));
        lines.add(line("second", 3000, 1500));
        DrawView view = preview(lines);

        // first covers 500 to 2000 ms and second covers 3000 to 4500 ms. At 200, 2600 and 4600 ms
        // neither title is expected, and at 2000 ms, exactly the end of first, first is still
        // expected.
        assertEquals(0, shownAt(view, 200).size());
        assertEquals(List.of("first"), shownAt(view, 1000));
        assertEquals(List.of("first"), shownAt(view, 2000));
        assertEquals(0, shownAt(view, 2600).size());
        assertEquals(List.of("second"), shownAt(view, 3500));
        assertEquals(0, shownAt(view, 4600).size());
    }

    @Test
    public void fadeOutTitleFadesOverTheLastSecond() {
        // The title runs from 1000 to 4000 ms with a 1 s fade, so the fade spans 3000 to 4000 ms.
        // 2500 ms is before the fade, where every alpha is 255. 3200, 3500 and 3900 ms are 0.2,
        // 0.5 and 0.9 of the way through the fade, so their alphas must fall in that order, from
        // above 200 to below 50.
        LineInfo title = line("title", 1000, 3000);
        title.setDisappearAnimationId(DisappearAnimator.DISAPPEAR_ANIMATOR_TYPE_EASY_OUT);
        title.setDisappearAnimationDurationS(1.0f);
        ArrayList<LineInfo> lines = new ArrayList<>();
        lines.add(title);
        DrawView view = preview(lines);

        AlphaCanvas steady = drawAt(view, 2500);
        assertTrue(steady.alphas.size() > 0);
        for (int alpha : steady.alphas) {
            assertEquals(255, alpha);
        }
        int early = drawAt(view, 3200).alphas.get(0);
        int middle = drawAt(view, 3500).alphas.get(0);
        int late = drawAt(view, 3900).alphas.get(0);
        assertTrue(early > middle && middle > late);
        assertTrue(early > 200 && late < 50);
    }
}
