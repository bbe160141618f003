/*
 * Starts the GIF screen directly with two pictures and saves it twice, once at the default speed
 * and once after choosing the slowest mark. Each time, it reads the frame delays back from the
 * saved file with GifJobTest's parser.
 */
package com.dalmeren.gif;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
 * GIF frame timing: half a second a frame at 1x, and the delay divided by the chosen speed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifRulesTest extends PictureTestBase {

    @Test
    public void eachFrameShowsForHalfASecondDividedByTheSpeed() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.png", 80, 80, Color.RED).getPath());
        paths.add(picture("b.png", 80, 80, Color.GREEN).getPath());
        // The pictures are passed as the "paths" string-list extra, without going through the
        // launcher.
        GifMakeActivity gif = start(GifMakeActivity.class, new Intent().putStringArrayListExtra("paths", paths));

        // Delays are in hundredths of a second, so 50 is half a second per frame.
        assertEquals("1x", List.of(50, 50), delays(save(gif.findViewById(R.id.rightText), "GIF已保存：")));

        // the first mark of the speed bar is the slowest, 0.2x
        gif.findViewById(R.id.gifSpeedButton).performClick();
        ((CustomSeekBar) gif.findViewById(R.id.seekbar)).setProgress(1);
        // Confirming the speed panel applies the new speed before the second save.
        gif.findViewById(R.id.doneTv).performClick();
        // At 0.2x, 50 divided by 0.2 gives 250, which is 2.5 s per frame.
        assertEquals("0.2x", List.of(250, 250), delays(save(gif.findViewById(R.id.rightText), "GIF已保存：")));
    }

    /**
     * The saved file is read whole and scanned for graphic control extensions.
     */
    private static List<Integer> delays(File gif) throws Exception {
        return GifJobTest.delays(Files.readAllBytes(gif.toPath()));
    }
}
