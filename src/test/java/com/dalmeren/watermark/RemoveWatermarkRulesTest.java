/*
 * Checks two refusals of the watermark screen, each shown as a hint view instead of going on:
 * adding a third blur box, and finishing with the crop box left as it opened. Both tests open
 * videoWithLogo and only click buttons, so no box is moved.
 */
package com.dalmeren.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the watermark screen: at most two blur boxes, and a crop box left over the whole
 * picture crops nothing, so nothing is exported.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveWatermarkRulesTest extends WatermarkTestBase {

    @Test
    public void aThirdBlurBoxIsRefusedWithAHint() throws Exception {
        RemoveWatermarkActivity screen = open(videoWithLogo());
        View add = screen.findViewById(R.id.add_vague_tab_button);
        // One click shows the second blur box and no hint.
        add.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark_grid_view_2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.hint1_view).getVisibility());
        // A second click would make a third box, so hint1 shows instead.
        add.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hint1_view).getVisibility());
    }

    @Test
    public void aCropOverTheWholePictureExportsNothing() throws Exception {
        RemoveWatermarkActivity screen = open(videoWithLogo());
        // The crop tab hides the first blur box and shows the crop box, grid view 3.
        screen.findViewById(R.id.cut_remove_tab_button).performClick();
        // Idles so posted visibility changes have applied before they are checked.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.watermark_grid_view_1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark_grid_view_3).getVisibility());

        screen.findViewById(R.id.finish).performClick();
        // With the crop box untouched, finish shows hint2 and starts no activity, so nothing is
        // exported.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hint2_view).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
