/*
 * Renders caption styles the way the draw pad does: it advances each line trigger, then draws onto
 * a blank 720x1280 ARGB bitmap at a chosen time. Each test then checks the reported draw area and
 * the largest alpha inside it. The tests cover the fade style's slide and fade timing, the
 * word-compose effects of later lines and a three-colour gradient. They also cover the karaoke
 * highlight colour, the width of a surrogate-pair character bitmap, and whether a draw area
 * survives when several effects share one layer.
 */
package caption.fade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.anim.LineTrigger;
import app.animation.captions.stack.RiseFade;
import app.animation.effect.CaptionLayout;
import app.animation.effect.CaptionTextLayer;
import app.caption.style.DrawableHolder;

import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Where a caption style draws a line at a given time, and how opaque: the fade style slides in
 * from 100 px right while fading in over 400 ms, holds, then fades out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptionStyleDrawTest {

    /**
     * The horizontal and vertical centring flags are ORed into one gravity value, so the caption
     * rests at the frame centre (360, 640).
     */
    private static final int CENTER = CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER;

    /** Draws the provider at timeMs as the draw pad does; returns the frame. */
    private static Bitmap drawAt(DrawableHolder provider, long timeMs) {
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // Triggers get the time in microseconds (ms * 1000) and must update before the drawable
        // draws, so it sees the lines for this moment.
        for (LineTrigger trigger : provider.getExecutors()) {
            trigger.update(timeMs * 1000);
        }
        // When no drawable exists yet, nothing is drawn and the frame stays fully transparent.
        if (provider.getDrawable1() != null) {
            provider.getDrawable1().drawFrame(canvas, timeMs * 1000);
        }
        return frame;
    }

    /**
     * Scans the area with right and bottom exclusive after truncating to int. An empty area
     * returns 0, and an area reaching outside the frame makes getPixel throw.
     */
    private static int maxAlpha(Bitmap frame, RectF area) {
        int max = 0;
        for (int x = (int) area.left; x < (int) area.right; x++) {
            for (int y = (int) area.top; y < (int) area.bottom; y++) {
                max = Math.max(max, Color.alpha(frame.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void fadeStyleSlidesAndFadesInThenHolds() {
        ArrayList<LineInfo> lines = new ArrayList<>();
        lines.add(line("字幕测试", 1000, 2000));
        FadeCaptionProvider provider = new FadeCaptionProvider(new CaptionOptions(CENTER, 0, 0), lines);

        // At 500 ms the only line, which begins at 1000 ms, has not started, so no draw area is
        // reported.
        drawAt(provider, 500);
        assertNull(provider.getDrawArea());

        // The line runs 1000 to 3000 ms, and with a 400 ms fade at each end it is fully held from
        // 1400 to 2600 ms. The 2000 ms frame is therefore the rest position.
        Bitmap middle = drawAt(provider, 2000);
        // Copied so these reference values stay fixed even if the provider hands back the same
        // RectF on later draws.
        RectF held = new RectF(provider.getDrawArea());
        assertEquals(360f, held.centerX(), 1f);
        assertEquals(640f, held.centerY(), 1f);
        // More than twice as wide as tall means the four characters lie on one line.
        assertTrue(held.width() > held.height() * 2);
        assertEquals(255, maxAlpha(middle, held));

        // 200 ms in: half the slide done (50 px right of rest) and alpha 200 * 255 / 400
        Bitmap entering = drawAt(provider, 1200);
        RectF area = provider.getDrawArea();
        assertEquals(held.left + 50, area.left, 1f);
        assertEquals(held.top, area.top, 0.5f);
        // 127.5 truncates to 127, and the delta of 2 allows for blending differences.
        assertEquals(127, maxAlpha(entering, area), 2);

        // 100 ms before the end: alpha 100 * 255 / 400, 75 px left of rest
        Bitmap leaving = drawAt(provider, 2900);
        area = provider.getDrawArea();
        assertEquals(held.left - 75, area.left, 1f);
        assertEquals(63, maxAlpha(leaving, area), 2);
    }

    private static LineInfo line(String text, long beginMs, long durationMs) {
        LineInfo line = new LineInfo();
        line.setStr(text);
        line.setTextSize(60);
        line.setTextColor("#FFFFFF");
        line.setBeginTime(beginMs);
        line.setDuration(durationMs);
        return line;
    }

    @Test
    public void composeStyleDrawsOneCharacterLines() {
        // the fourth and fifth lines take the stretch and the drop effects
        ArrayList<LineInfo> lines = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five one-character lines, each lasting 1000 ms and starting at 0, 1000, …, 4000 ms.
            lines.add(line("一二三四好".substring(i, i + 1), i * 1000, 1000));
        }
        DrawableHolder style = CaptionAnimationStyles.getCaptionStyle(CaptionAnimationStyles.STYLE_ANIMATION_WORD_COMPOSE,
                new CaptionOptions(CENTER, 0, 0), lines, false);
        RectF whole = new RectF(0, 0, 720, 1280);
        // 3400 ms falls within the fourth line and 4400 ms within the fifth, so both of those
        // effects must put visible pixels somewhere in the frame.
        assertTrue(maxAlpha(drawAt(style, 3400), whole) > 0);
        assertTrue(maxAlpha(drawAt(style, 4400), whole) > 0);
    }

    @Test
    public void scrollStyleDrawsAThreeColourGradient() {
        LineInfo line = line("字幕测试", 0, 2000);
        line.setGradient(true);
        line.setGradientColors(new String[]{"#FF8913", "#EF262B", "#DF009B"});
        ArrayList<LineInfo> lines = new ArrayList<>();
        lines.add(line);
        DrawableHolder style = CaptionAnimationStyles.getCaptionStyle(CaptionAnimationStyles.STYLE_ANIMATION_TOTAL_UP,
                new CaptionOptions(CENTER, 0, 0), lines, false);
        assertTrue(maxAlpha(drawAt(style, 1000), new RectF(0, 0, 720, 1280)) > 0);
    }

    @Test
    public void karaokeGradientLineDrawsItsHighlightInTheSecondColour() {
        LineInfo line = line("字幕测试", 0, 2000);
        line.setKaraoke(true);
        line.setKaraokeColors(new String[]{"#FF0000", "#00FF00"});
        line.setGradient(true);
        line.setGradientColors(new String[]{"#0000FF", "#FFFF00"});
        // Every fully opaque pixel of the highlight bitmap must be exactly Color.RED, the first
        // karaoke colour, so none of the gradient colours may appear there. Antialiased edge
        // pixels with partial alpha are skipped.
        Bitmap highlight = new CaptionTextLayer(line, 1f, true).karaokeBitmap;
        int opaque = 0;
        for (int x = 0; x < highlight.getWidth(); x++) {
            for (int y = 0; y < highlight.getHeight(); y++) {
                int pixel = highlight.getPixel(x, y);
                if (Color.alpha(pixel) == 255) {
                    opaque++;
                    assertEquals(Color.RED, pixel);
                }
            }
        }
        // Guards against an empty bitmap passing the loop above without any check.
        assertTrue(opaque > 0);
    }

    @Test
    public void emojiCharacterBitmapIsAsWideAsTheWholeEmoji() {
        // "a" followed by one surrogate pair, which is two Java chars but one drawn character.
        LineInfo line = line("a\uD83D\uDE00", 0, 2000);
        ArrayList<Bitmap> chars = new CaptionTextLayer(line, 1f, true).createCharBitmaps(line, 1f, "#FFFFFF");
        Paint paint = new Paint();
        paint.setTextSize(60);
        // Two bitmaps means the pair was kept together. The second bitmap's width must equal the
        // ceiling of the pair's measured width at text size 60.
        assertEquals(2, chars.size());
        assertEquals((int) Math.ceil(paint.measureText("\uD83D\uDE00")), chars.get(1).getWidth());
    }

    @Test
    public void lineDrawnByAnEarlierEffectKeepsItsDrawArea() {
        CaptionTextLayer layer = new CaptionTextLayer(line("字幕测试", 0, 2000), 1f, true);
        // Two effects on one layer cover 0 to 1000 and 1000 to 2000 ms. At 500 ms only the first
        // is active, and the layer must still report the area that effect drew.
        for (long begin : new long[]{0, 1000}) {
            CaptionLayout effect = new RiseFade(begin, begin + 1000, false);
            effect.setCaptionOptions(new CaptionOptions(CENTER, 0, 0));
            layer.effects.add(effect);
        }
        layer.drawFrame(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)), 500 * 1000);
        assertNotNull(layer.getDrawArea());
    }
}
