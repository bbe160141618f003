package caption.fade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import app.anim.LineTrigger;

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

    private static final int CENTER = CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER;

    /** Draws the provider at timeMs as the draw pad does; returns the frame. */
    private static Bitmap drawAt(FadeCaptionProvider provider, long timeMs) {
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (LineTrigger trigger : provider.getExecutors()) {
            trigger.update(timeMs * 1000);
        }
        if (provider.getDrawable1() != null) {
            provider.getDrawable1().drawFrame(canvas, timeMs * 1000);
        }
        return frame;
    }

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
        LineInfo line = new LineInfo();
        line.setStr("字幕测试");
        line.setTextSize(60);
        line.setTextColor("#FFFFFF");
        line.setBeginTime(1000);
        line.setDuration(2000);
        ArrayList<LineInfo> lines = new ArrayList<>();
        lines.add(line);
        FadeCaptionProvider provider = new FadeCaptionProvider(new CaptionOptions(CENTER, 0, 0), lines);

        drawAt(provider, 500);
        assertNull(provider.getDrawArea());

        Bitmap middle = drawAt(provider, 2000);
        RectF held = new RectF(provider.getDrawArea());
        assertEquals(360f, held.centerX(), 1f);
        assertEquals(640f, held.centerY(), 1f);
        assertTrue(held.width() > held.height() * 2);
        assertEquals(255, maxAlpha(middle, held));

        // 200 ms in: half the slide done (50 px right of rest) and alpha 200 * 255 / 400
        Bitmap entering = drawAt(provider, 1200);
        RectF area = provider.getDrawArea();
        assertEquals(held.left + 50, area.left, 1f);
        assertEquals(held.top, area.top, 0.5f);
        assertEquals(127, maxAlpha(entering, area), 2);

        // 100 ms before the end: alpha 100 * 255 / 400, 75 px left of rest
        Bitmap leaving = drawAt(provider, 2900);
        area = provider.getDrawArea();
        assertEquals(held.left - 75, area.left, 1f);
        assertEquals(63, maxAlpha(leaving, area), 2);
    }
}
