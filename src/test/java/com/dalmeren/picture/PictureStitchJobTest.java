package com.dalmeren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Random;

/**
 * The picture-stitch job: two screenshots of one long page, picked from the launcher, are joined
 * where they overlap into one long picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureStitchJobTest extends PictureTestBase {

    @Test
    public void twoOverlappingScreenshotsBecomeOneLongPicture() throws Exception {
        // Both screenshots come from this one page and share rows 100 to 199, so the overlap is
        // 100 rows.
        int[] page = page(300);
        File first = rows("first.png", page, 0, 200);
        File second = rows("second.png", page, 100, 300);

        tapEntry("图片拼接");
        pick(main, first, second);
        PictureStitchActivity stitch = next(main, PictureStitchActivity.class);
        RecyclerView list = stitch.findViewById(R.id.pictureStitchList);
        // The list's entries are laid out on the looper, so the button below only exists once a
        // child is there.
        waitFor(() -> list.getChildCount() > 0);

        // the button between the two pictures finds their overlap
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.stitch_entry_middle_container)).getChildAt(0).performClick();
        // The overlap search is done when the latest dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap joined = decode(save(stitch.findViewById(R.id.rightText), "长图已保存："));

        assertEquals(60, joined.getWidth());
        assertEquals("the overlap appears once", 300, joined.getHeight());
        for (int y = 0; y < 300; y++) {
            // Every row must match the page, so the overlap may be neither repeated nor cut short.
            assertTrue("row " + y, near(page[y], joined.getPixel(30, y)));
        }
    }

    /** Row colours of a long page: random red and green, so that no two stretches look alike. */
    static int[] page(int height) {
        // The fixed seed gives the same page on every run. Blue is always 0.
        Random random = new Random(12);
        int[] rows = new int[height];
        for (int y = 0; y < height; y++) {
            rows[y] = Color.rgb(random.nextInt(256), random.nextInt(256), 0);
        }
        return rows;
    }

    /** A 60 px wide screenshot of rows from (inclusive) to to (exclusive) of the page. */
    static File rows(String name, int[] page, int from, int to) throws Exception {
        // The height is to - from; for example rows 100 to 300 give 200 rows, and page row y lands
        // on bitmap row y - from.
        Bitmap bitmap = Bitmap.createBitmap(60, to - from, Bitmap.Config.ARGB_8888);
        for (int y = from; y < to; y++) {
            for (int x = 0; x < 60; x++) {
                bitmap.setPixel(x, y - from, page[y]);
            }
        }
        return write(name, bitmap);
    }
}
