/*
 * Checks that two videos picked from the launcher are stitched into one 720x1280 portrait video
 * with sound. The output length is expected to be close to the longer clip. Each view is given a
 * solid frame of its own colour. The output is then sampled at pixel points: red on the left, blue
 * on the right, and black background near the top.
 */
package com.dalmeren.stitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The video-stitch job: two videos picked from the launcher are placed side by side in one
 * portrait video, which goes to the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStitchJobTest extends JobTestBase {

    @Test
    public void twoVideosArePlacedSideBySide() throws Exception {
        File red = video("red.mp4", "red", 2, 440);
        // Red is made with 2 as its third argument and blue with 1; the output is expected near
        // 2.0 s, the longer of the two.
        File blue = video("blue.mp4", "blue", 1, 660);

        tapEntry("视频拼接");
        pick(main, red, blue);
        VideoStitchActivity stitch = next(main, VideoStitchActivity.class);
        // The second stitch view is created after the first, so the wait is on that one.
        waitFor(() -> stitch.findViewById(R.id.stitchLayoutView2) != null);
        // Robolectric has no video decoder: once Glide has given up its stand-in picture, each view
        // gets its video's first frame
        waitFor(() -> ((PhotoView) stitch.findViewById(R.id.stitchLayoutView1)).getDrawable() != null
                && ((PhotoView) stitch.findViewById(R.id.stitchLayoutView2)).getDrawable() != null);
        // Each view shows a solid 320x240 frame in its clip's colour, so the output colours can be
        // checked by pixel.
        showFrame(stitch.findViewById(R.id.stitchLayoutView1), Color.RED);
        showFrame(stitch.findViewById(R.id.stitchLayoutView2), Color.BLUE);

        stitch.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(stitch);

        assertEquals("video,audio", streams(output));
        // At 720 wide, each of the two columns is 360 px, with centres at x 180 and 540.
        assertArrayEquals(new int[]{720, 1280}, size(output));
        assertEquals("as long as the longest video", 2.0, duration(output), 0.2);
        assertColor(Color.RED, pixel(output, 0.5, 180, 640));
        assertColor(Color.BLUE, pixel(output, 0.5, 540, 640));
        // A 320x240 frame scaled to a 360-wide column is 270 high, about rows 505 to 775 around
        // 640; row 100 is above it, on the background.
        assertColor(Color.BLACK, pixel(output, 0.5, 180, 100));
    }

    private static void showFrame(PhotoView view, int color) {
        // A solid 320x240 bitmap has the 4:3 shape used in the layout numbers above.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        view.setImageBitmap(frame);
    }

    private static void assertColor(int expected, int[] rgb) {
        // Each channel may be off by up to 40, which leaves room for colour loss in encoding.
        assertEquals(Color.red(expected), rgb[0], 40);
        assertEquals(Color.green(expected), rgb[1], 40);
        assertEquals(Color.blue(expected), rgb[2], 40);
    }
}
