/*
 * Runs the remove-watermark screen end to end on videoWithLogo from WatermarkTestBase. Sample
 * pixels prove the logo is in the source, the first blur box is moved over it through its layout
 * params, finish exports, and awaitPreview returns the exported file. The output's size and length
 * must match the source, and pixels inside and outside the box are compared.
 */
package com.dalmeren.watermark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.dalmeren.ui.R;
import com.dalmeren.watermark.subviews.WatermarkGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The remove-watermark job: the blur box is put over a video's logo and the video is exported
 * with the logo gone.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveWatermarkJobTest extends WatermarkTestBase {

    @Test
    public void theMarkedLogoIsRemovedFromTheExportedVideo() throws Exception {
        File source = videoWithLogo();
        // A first component above 230 at 40,24 is the bright logo.
        assertTrue("the source shows the logo", pixel(source, 1, 40, 24)[0] > 230);

        RemoveWatermarkActivity screen = open(source);
        View editLayer = screen.findViewById(R.id.edit_layer);
        WatermarkGridView box = screen.findViewById(R.id.watermark_grid_view_1);
        assertEquals(View.VISIBLE, box.getVisibility());
        // the box dragged over the logo: 4,4 to 76,44 in video pixels
        float panelPerVideo = editLayer.getWidth() / 320f;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        params.leftMargin = Math.round(4 * panelPerVideo);
        params.topMargin = Math.round(4 * panelPerVideo);
        params.width = Math.round(72 * panelPerVideo);
        params.height = Math.round(40 * panelPerVideo);
        box.setLayoutParams(params);
        // Idles so the new layout params apply before the export reads the box.
        shadowOf(screen.getMainLooper()).idle();

        screen.findViewById(R.id.finish).performClick();
        File output = awaitPreview(screen);
        assertArrayEquals(new int[]{320, 240}, size(output));
        assertEquals(2.0, duration(output), 0.2);
        // Inside the box the value falls below 200, while at 200,160, outside it, it stays at 128
        // within 12.
        assertTrue("the logo is gone", pixel(output, 1, 40, 24)[0] < 200);
        int[] away = pixel(output, 1, 200, 160);
        assertEquals("the rest of the picture stays", 128, away[0], 12);
    }
}
