package com.dalmeren.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.dalmeren.picture.PictureTestBase;
import com.dalmeren.ui.R;
import com.dalmeren.view.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The GIF job: pictures picked from the launcher become the frames of a looping GIF, at the size
 * and speed chosen on the GIF screen, each cropped to the GIF's shape or letterboxed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifJobTest extends PictureTestBase {

    @Test
    public void picturesBecomeTheFramesOfAGifAtTheChosenSpeed() throws Exception {
        File red = picture("red.png", 160, 120, Color.RED);
        File green = picture("green.png", 160, 120, Color.GREEN);
        File blue = picture("blue.png", 160, 120, Color.BLUE);

        tapEntry("GIF制作");
        pick(main, red, green, blue);
        GifMakeActivity gif = next(main, GifMakeActivity.class);

        // the first picture is cropped to the square frame of the GIF; the others keep their shape
        gif.findViewById(R.id.gifImageButton).performClick();
        waitFor(() -> true);
        gif.findViewById(R.id.doneTv).performClick();
        gif.findViewById(R.id.gifSpeedButton).performClick();
        ((CustomSeekBar) gif.findViewById(R.id.seekbar)).setProgress(7);
        gif.findViewById(R.id.doneTv).performClick();
        // The file path is taken from the toast that starts with this text.
        File output = save(gif.findViewById(R.id.rightText), "GIF已保存：");

        byte[] bytes = Files.readAllBytes(output.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6));
        assertArrayEquals(new int[]{720, 720}, size(output));
        assertEquals("three frames of 2x speed", List.of(25, 25, 25), delays(bytes));
        assertTrue(near(Color.RED, frameColor(output, 0, 360, 360)));
        assertTrue(near(Color.BLUE, frameColor(output, 2, 360, 360)));
        // Red was cropped to the square, so even the top edge is red.
        assertTrue("the cropped picture fills its frame", near(Color.RED, frameColor(output, 0, 360, 10)));
        // Scaled to fit, a 160x120 picture fills 720x540 of the square, leaving 90-pixel bars
        // above and below, so y = 10 falls in a bar.
        assertTrue("an uncropped picture is letterboxed", near(Color.BLACK, frameColor(output, 1, 360, 10)));
    }

    /** The delay of each frame, in hundredths of a second, from the graphic control extensions. */
    static List<Integer> delays(byte[] gif) {
        List<Integer> delays = new ArrayList<>();
        // i + 5 < length keeps both delay bytes inside the array.
        for (int i = 0; i + 5 < gif.length; i++) {
            // A graphic control extension starts with 0x21 0xF9 and a block size of 4.
            if ((gif[i] & 0xff) == 0x21 && (gif[i + 1] & 0xff) == 0xf9 && gif[i + 2] == 4) {
                // The delay is a little-endian 16-bit value after the flags byte; 25 means 0.25 s.
                delays.add((gif[i + 4] & 0xff) | (gif[i + 5] & 0xff) << 8);
            }
        }
        return delays;
    }

    /** The colour of one pixel of the frame with this index, decoded by ffmpeg. */
    static int frameColor(File gif, int index, int x, int y) throws Exception {
        File raw = new File(gif.getPath() + ".rgb");
        // The comma in select= is escaped, since an unescaped comma would split the filter graph
        // in two.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", gif.getPath(), "-vf", "select=eq(n\\," + index + ")",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath()).redirectErrorStream(true).start();
        // Draining the merged output keeps ffmpeg from blocking on a full pipe before waitFor
        // returns.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        byte[] rgb = Files.readAllBytes(raw.toPath());
        // rgb24 rows are width * 3 bytes: at (360, 360) in a 720-wide frame the offset is (360 *
        // 720 + 360) * 3 = 778680.
        int i = (y * size(gif)[0] + x) * 3;
        return Color.rgb(rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff);
    }
}
