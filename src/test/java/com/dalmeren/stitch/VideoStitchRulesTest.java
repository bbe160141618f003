package com.dalmeren.stitch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalmeren.common.FileManager;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The stitch layout of videos of several sizes: in three columns each video keeps its shape, as
 * wide as its column and centred in height on the background.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStitchRulesTest extends JobTestBase {

    /**
     * Three columns in a 720 width are 240 wide each. Scaled to 240 wide, the wide clip is 180
     * high (550 to 730), the tall one 320 (480 to 800) and the square one 240 (520 to 760), all
     * centred on row 640.
     */
    @Test
    public void videosOfSeveralSizesKeepTheirShapeInTheirColumns() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(clip("wide.mp4", "red", 320, 240).getPath());
        paths.add(clip("tall.mp4", "lime", 240, 320).getPath());
        paths.add(clip("square.mp4", "blue", 160, 160).getPath());
        // The screen is started directly with a paths extra, so three clips of chosen sizes can be
        // passed.
        VideoStitchActivity stitch = start(VideoStitchActivity.class, new Intent().putStringArrayListExtra("paths", paths));
        waitFor(() -> stitch.findViewById(R.id.stitchLayoutView3) != null);
        // Robolectric has no video decoder: once Glide has given up its stand-in picture, each view
        // gets its video's first frame
        waitFor(() -> ((PhotoView) stitch.findViewById(R.id.stitchLayoutView1)).getDrawable() != null
                && ((PhotoView) stitch.findViewById(R.id.stitchLayoutView2)).getDrawable() != null
                && ((PhotoView) stitch.findViewById(R.id.stitchLayoutView3)).getDrawable() != null);
        // Each frame has its clip's own size, so the layout sees the same shapes as the videos.
        showFrame(stitch.findViewById(R.id.stitchLayoutView1), Color.RED, 320, 240);
        showFrame(stitch.findViewById(R.id.stitchLayoutView2), Color.GREEN, 240, 320);
        showFrame(stitch.findViewById(R.id.stitchLayoutView3), Color.BLUE, 160, 160);

        stitch.findViewById(R.id.rightText).performClick();
        File output = awaitPreview(stitch);

        // columns 240 wide: the videos are 180, 320 and 240 high around the middle row 640
        assertEquals(List.of("red", "green", "blue"), List.of(name(pixel(output, 0.5, 120, 640)), name(pixel(output, 0.5, 360, 640)), name(pixel(output, 0.5, 600, 640))));
        // At row 490 only the tall clip (480 to 800) is present.
        assertEquals(List.of("black", "green", "black"), List.of(name(pixel(output, 0.5, 120, 490)), name(pixel(output, 0.5, 360, 490)), name(pixel(output, 0.5, 600, 490))));
        // At row 540 the square clip (from 520) is present as well, but the wide one (from 550) is
        // not.
        assertEquals(List.of("black", "green", "blue"), List.of(name(pixel(output, 0.5, 120, 540)), name(pixel(output, 0.5, 360, 540)), name(pixel(output, 0.5, 600, 540))));
    }

    /** A one-second silent video of one colour. */
    private static File clip(String name, String color, int width, int height) throws Exception {
        File file = new File(FileManager.get().getTempRoot(), name);
        // lavfi draws a plain colour source at 25 frames a second for 1 s. yuv420p keeps the clip
        // in the pixel format decoders commonly accept.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + color + ":s=" + width + "x" + height + ":r=25:d=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** What Glide would show: the video's first frame. */
    private static void showFrame(PhotoView view, int color, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        view.setImageBitmap(frame);
    }

    /**
     * The strongest channel names the colour, so ffmpeg's lime reads as green. If every channel is
     * under 60, the pixel is black.
     */
    private static String name(int[] rgb) {
        int max = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        if (max < 60) {
            return "black";
        }
        // On a tie, red wins over green and green over blue.
        return rgb[0] == max ? "red" : rgb[1] == max ? "green" : "blue";
    }
}
